/*
 * Loads video categories once the activity exists and, on the first non-empty result, builds a
 * horizontal row of tab labels and a pager with one page per category. Tapping a tab switches the
 * pager without animation, greys the old tab, reds the new one and scrolls the row to center it.
 * While registered on the event bus, each video play event sends a watch record to the server for
 * a logged-in user. Registration spans onCreate to onDestroy, so events can arrive when no view
 * exists.
 */
package com.zensalia.rubik.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvavex.video.VideoSdk
import com.dalvavex.video.datamanager.category.CategoryQueryNotify
import com.dalvavex.video.sdk.CategoryInfoBase
import com.dalvavex.video.sdk.VideoTypesLoader
import com.zensalia.rubik.R
import com.zensalia.rubik.adapter.ChannelPagerAdapter
import com.zensalia.rubik.helper.EventBusHelper
import com.zensalia.rubik.helper.UserSession
import com.zensalia.rubik.model.domain.TaskBackInfo
import com.zensalia.rubik.model.event.VideoPlayEvent
import com.zensalia.rubik.net.RubikApi
import com.zensalia.rubik.net.observer.BaseActivityObserver
import com.zensalia.rubik.net.model.request.TraceRequest
import com.zensalia.rubik.net.model.response.BaseResponse
import com.zensalia.rubik.view.NoScrollViewPager
import org.greenrobot.eventbus.Subscribe

/**
 * 快速视频fragment
 */
class VedioQuickFragment : BaseFragment(), CategoryQueryNotify {

    companion object {
        fun newInstance(): VedioQuickFragment {
            return VedioQuickFragment()
        }
    }

    /**
     * The tab currently shown in red. It is set to the first tab when the row is built and
     * replaced on each tap so the previous tab can be greyed.
     */
    private var lastSelectView: TextView? = null
    private var adapter: ChannelPagerAdapter? = null
    private var tabLoader: VideoTypesLoader? = null
    /**
     * Stays false until a non-empty category list has built the UI, so the tab row and pager are
     * built at most once.
     */
    private var isFirst = false
    private val tabInfos = ArrayList<CategoryInfoBase>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pairs with the unregister in onDestroy, so videoPlay receives events for the fragment's
        // whole lifetime rather than only while its view exists.
        EventBusHelper.registerIfNeeded(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregisterIfNeeded(this)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_vedio_quick, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Passing this fragment to Init makes the loader report back through
        // onCategoryQueryFinish. Loading starts here because that callback reads view!!.
        tabLoader = VideoTypesLoader()
        tabLoader!!.Init(this)
        tabLoader!!.loadData()
        view!!.findViewById<ImageView>(R.id.iv_search).setOnClickListener { VideoSdk.getInstance().startSearch(activity, null) }
    }


    /**
     * Each VideoPlayEvent received while registered is reported by its video id through
     * traceArticle.
     */
    @Subscribe
    fun videoPlay(event: VideoPlayEvent) {
        val videoid = event.videoid

        traceArticle(videoid)

    }


    /**
     * bSuccess is not checked, and every result replaces tabInfos. An empty first result leaves
     * isFirst false, so a later non-empty result still builds the UI.
     */
    override fun onCategoryQueryFinish(bSuccess: Boolean, infos: List<CategoryInfoBase>) {
        tabInfos.clear()
        for (info in infos) {
            tabInfos.add(info)
        }
        if (tabInfos.size != 0 && !isFirst) {
            InitScollView(tabInfos)
            isFirst = true
        }

    }


    /**
     * Tab i carries tag i, and the adapter gets the same categories in the same order, so a tap
     * maps directly to pager item i.
     */
    fun InitScollView(infos: List<CategoryInfoBase>) {

        val mLocalVediofragmentList = ArrayList<CategoryInfoBase>()

        val linearLayout = LinearLayout(activity)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        var index = 0
        for (info in infos) {
            mLocalVediofragmentList.add(info)

            val textView = activity.layoutInflater.inflate(R.layout.video_tabs, null) as TextView
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            // The first tab starts selected, matching the pager's item 0 set at the end, and gets
            // a wider left margin.
            if (index == 0) {
                params.setMargins(10, 2, 5, 5)//设置边距
                lastSelectView = textView

                textView.setTextColor(activity.resources.getColor(R.color.commen_red))
            } else {
                params.setMargins(5, 2, 5, 5)//设置边距
            }
            textView.tag = index
            textView.layoutParams = params

            textView.text = info.name


            textView.setOnClickListener { v ->
                val index = v.tag as Int
                // The adapter is assigned after this loop, before any tap can run, and the bounds
                // check keeps stale tags off the pager.
                if (index >= 0 && index < adapter!!.count) {
                    val allPagerCards = view!!.findViewById<NoScrollViewPager>(R.id.video_pagers)
                    allPagerCards.setCurrentItem(index, false)
                    lastSelectView!!.setTextColor(activity.resources.getColor(R.color.text_grey))
                    (v as TextView).setTextColor(activity.resources.getColor(R.color.commen_red))

                    lastSelectView = v
                    AutoScroll(v)
                }
            }
            linearLayout.addView(textView)
            index++
        }
        val video_type_tab = view!!.findViewById<HorizontalScrollView>(R.id.video_type_tab)
        video_type_tab.addView(linearLayout)

        adapter = ChannelPagerAdapter(activity.supportFragmentManager, mLocalVediofragmentList)
        view!!.findViewById<NoScrollViewPager>(R.id.video_pagers).adapter = adapter
        // Keeps up to three pages on each side of the current one alive instead of recreating
        // them.
        view!!.findViewById<NoScrollViewPager>(R.id.video_pagers).offscreenPageLimit = 3
        view!!.findViewById<NoScrollViewPager>(R.id.video_pagers).currentItem = 0
    }

    /**
     * 顶部导航标签的自动滚动，使选中的标签居中
     *
     * @param Textview
     */
    fun AutoScroll(Textview: View) {
        // For example, with a 1080-pixel screen and a tab at left 900 that is 200 wide, dis = 900
        // + 100 - 540 = 460. The scroll view clamps negative results for tabs near the start.
        val widthPixels = resources.displayMetrics.widthPixels

        // A tab that can be tapped has been laid out, so its measured width and left edge are
        // available.
        val tabWidth = Textview.measuredWidth

        //left 值距离左边距的距离
        val left = Textview.left

        //计算中间点
        val dis = left + tabWidth / 2 - widthPixels / 2

        //整体滚动
        val video_type_tab = view!!.findViewById<HorizontalScrollView>(R.id.video_type_tab)
        video_type_tab.smoothScrollTo(dis, 0)
    }

    fun traceArticle(article_id: String) {
        val userInfo = UserSession.getUserInfo(activity)
        val request = TraceRequest(activity)
        // Guests send no record.
        if (userInfo.has_login) {
            request.oid_userno = userInfo.oid_userno
            request.token = userInfo.token
            // Every record uses these fixed type, source, tag and ac values, and only the article
            // id varies.
            request.add_type = "2"
            request.article_id = article_id
            request.article_source = "360快视频"
            request.article_tag = "video"
            request.ac = "1"

            RubikApi.addLookRecord(request).toObservable().subscribe(object : BaseActivityObserver<TaskBackInfo>(activity, this) {
                override fun onSuccess(userInfoBaseResponse: BaseResponse<TaskBackInfo>) {

                    if (userInfoBaseResponse.isSuccess && userInfoBaseResponse.data.alert_flag != null) {
                        if ("1" == userInfoBaseResponse.data.alert_flag) {

                        }
                    }
                }
            })
        }
    }
}
