/*
 * Shows the home feed: a horizontal label bar whose selected label filters a paged article list,
 * with native express ads spliced into each fetched page. Control runs from getLabel to showLable,
 * which selects the first label and calls getArticle. A successful article response stores the
 * page in curArticleList and asks the ad SDK for AD_COUNT ads, and onADLoaded (or onNoAD through
 * it) merges the ads and hands the page to the adapter. mPageIndex, label_id and curArticleList
 * carry state between these asynchronous steps, isLoading gates refresh and load-more, and event
 * bus events restart label or article loading.
 */
package com.zensalia.rubik.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.Observable

import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.dalvavex.config.ServerSettings
import com.zensalia.rubik.R
import com.zensalia.rubik.login.LoginCallback
import com.zensalia.rubik.login.LoginChecker
import com.zensalia.rubik.activity.BaseActivity
import com.zensalia.rubik.activity.RecruitActivity
import com.zensalia.rubik.activity.SearchActivity
import com.zensalia.rubik.activity.TaskLobbyActivity
import com.zensalia.rubik.activity.WebActivity
import com.zensalia.rubik.activity.WebForSignActivity
import com.zensalia.rubik.adapter.ArticleAdapter
import com.zensalia.rubik.adapter.RecyclerBaseAdapter
import com.zensalia.rubik.adapter.TopLabelAdapter
import com.zensalia.rubik.dialog.HomeLabelDialog
import com.zensalia.rubik.helper.AnalyticsTracker
import com.zensalia.rubik.helper.EventBusHelper
import com.zensalia.rubik.helper.UserSession
import com.zensalia.rubik.model.cache.UserDataCache
import com.zensalia.rubik.model.domain.ArticleAdInfo
import com.zensalia.rubik.model.domain.ArticleAdList
import com.zensalia.rubik.model.domain.LabelInfo
import com.zensalia.rubik.model.domain.LabelInfoList
import com.zensalia.rubik.model.domain.TaskHallInfoList
import com.zensalia.rubik.model.event.HomeRefreshEvent
import com.zensalia.rubik.model.event.LableRefreshEvent
import com.zensalia.rubik.net.RubikApi
import com.zensalia.rubik.net.observer.BaseActivityObserver
import com.zensalia.rubik.net.model.request.ArticleRequest
import com.zensalia.rubik.net.model.request.LabelRequest
import com.zensalia.rubik.net.model.request.TokenOnlyRequest
import com.zensalia.rubik.net.model.response.BaseResponse
import com.zensalia.rubik.utils.DisplayUtils
import com.zensalia.rubik.view.LoadMoreRecyclerView
import com.zensalia.rubik.view.MyRecycleView
import com.umeng.analytics.MobclickAgent
import com.yalantis.guillotine.animation.GuillotineAnimation

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe

/**
 * The fragment is its own click listener and its own ad listener, so ad results for every article
 * request come back to onADLoaded or onNoAD on this instance.
 */
class HomeFragment : BaseFragment(), View.OnClickListener, NativeExpressAD.NativeExpressADListener {

    /**
     * Created on the first non-empty label list; later lists go to the same adapter through
     * setLabels.
     */
    private var mTopLabel: TopLabelAdapter? = null
    /**
     * Assigned in showLable at the same time as mTopLabel, so the label click handler, which is
     * attached only after that point, always finds it set.
     */
    private lateinit var labelMgr: GridLayoutManager
    private var mArticleLabel: ArticleAdapter? = null
    private lateinit var articleMgr: LinearLayoutManager
    /**
     * Set true when getArticle starts a request and back to false in that request's onStart hook;
     * refresh and load-more do nothing while it is true.
     */
    private var isLoading: Boolean = false
    /**
     * Built on the first label menu click and reused for later clicks.
     */
    private var lableDialog: HomeLabelDialog? = null
    /**
     * Set by initMenu in onActivityCreated, before any menu item click handler that calls close()
     * can run.
     */
    private lateinit var menuBuild: GuillotineAnimation
    private var mADManager: NativeExpressAD? = null
    /**
     * Holds the latest fetched page only: each successful getArticle replaces it, and onADLoaded
     * inserts ads into it before appending it to the adapter.
     */
    private var curArticleList: MutableList<ArticleAdInfo> = ArrayList()
    /**
     * Size of the merged page, ads included, as shown in the update toast.
     */
    private var article_count = 0;
    /**
     * Target position in curArticleList for the next ad; onADLoaded resets it to 3 on every call.
     */
    private var nextAdIndex = 0;
    /**
     * Start delay in milliseconds for the guillotine menu animation.
     */
    private val RIPPLE_DURATION = 250L
    /**
     * Label filter sent with each article request; a label with a null id is stored as an empty
     * string.
     */
    private var label_id = ""
    /**
     * 1-based page number: reset to 1 on refresh, label change and HomeRefreshEvent, raised by
     * load-more, and lowered again when a request for a later page fails.
     */
    private var mPageIndex = 1

    /**
     * Used both as the number of ads requested per page and as the index step between inserted
     * ads.
     */
    val AD_COUNT = 5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here and removal in onDestroy span the whole fragment lifetime, including
        // times with no view, which is why the subscribers check view for null.
        EventBusHelper.registerIfNeeded(this)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregisterIfNeeded(this)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching; the caller adds the returned view to the container.
        val rootView = inflater!!.inflate(R.layout.right_content, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Wiring happens here because everything below goes through view!!, which is only set once
        // onCreateView has returned.
        view!!.findViewById<LinearLayout>(R.id.layout_search).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_sign).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_lable_menu).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_float_zhuan).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_float_top).setOnClickListener(this)
        view!!.findViewById<View>(R.id.view_float_close).setOnClickListener(this)

        // initMenu adds the menu overlay to the root layout; getLabel starts the label request
        // whose response triggers the first article load.
        initMenu()
        getLabel("top")

        // The float button stays hidden only when cached online info exists and its
        // isHomeFloatShow flag is true, which the close button sets; in every other case it
        // pulses.
        var listCache = UserDataCache.getInstance(activity)
        var info = listCache.getOnline()
        if (info != null) {
            if (info.isHomeFloatShow) {
                view!!.findViewById<LinearLayout>(R.id.layout_float).visibility = View.GONE
            } else {
                animationFloat()
            }

        } else {
            animationFloat()
        }

        articleMgr = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<LoadMoreRecyclerView>(R.id.rv_article).layoutManager = articleMgr
        mArticleLabel = ArticleAdapter(activity)
        view!!.findViewById<LoadMoreRecyclerView>(R.id.rv_article).adapter = mArticleLabel
        initNativeExpressAD()

        // The page number is raised before the request; the request's onFailure lowers it again so
        // the next load-more retries the same page.
        mArticleLabel!!.setLoadMoreListener(object : RecyclerBaseAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                if (isLoading) {
                    return
                }
                ++mPageIndex
                getArticle(mPageIndex)

            }
        })

        // Pull-to-refresh restarts at page 1; the adapter is cleared only once that page arrives
        // successfully, so a failed refresh keeps the old list.
        view!!.findViewById<SmartRefreshLayout>(R.id.smartLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                if (isLoading) {
                    return
                }
                mPageIndex = 1
                getArticle(mPageIndex)
            }
        })

    }

    private fun animationFloat() {
        // Scales from 1.0 to 1.2 around the view's centre for 500 ms, reversing with infinite
        // repeats, so the icon pulses until its animation is cleared.
        val mHiddenAction = ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        mHiddenAction.duration = 500L
        mHiddenAction.repeatMode = Animation.REVERSE
        mHiddenAction.repeatCount = Animation.INFINITE
        view!!.findViewById<ImageView>(R.id.iv_float_zhuan).startAnimation(mHiddenAction)
    }


    /**
     * Scrolls to the top and reloads page 1 under the current label_id; ignored while the fragment
     * has no view.
     */
    @Subscribe
    fun refreshData(event: HomeRefreshEvent) {
        if (view == null) return
        view!!.findViewById<LoadMoreRecyclerView>(R.id.rv_article).scrollToPosition(0)
        mPageIndex = 1;
        getArticle(mPageIndex)
    }

    /**
     * Reloads the label bar; showLable then selects the first label again and reloads page 1.
     */
    @Subscribe
    fun refreshLable(event: LableRefreshEvent) {
        if (view == null) return
        getLabel("top")
    }


    /**
     * Search logs its events at once; every other action except closing the float button runs
     * inside LoginChecker.checkLogin, so its body runs only from onLoggedIn.
     */
    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.layout_search -> {
                var map: HashMap<String, Any?> = HashMap()
                map.put("_event", "home_clk_search")
                map.put("pageName", "page_home")
                map.put("title_name", "首页")
                map.put("eltext", "点击搜索")
                AnalyticsTracker.trackEventWithParams(activity, "home_clk_all", map)
                MobclickAgent.onEvent(activity, "home_clk_type")
                startActivity(Intent(activity, SearchActivity::class.java))
            }

            R.id.iv_sign -> {
                LoginChecker.checkLogin(activity, object : LoginCallback {
                    override fun onLoggedIn() {
                        var map: HashMap<String, Any?> = HashMap()
                        map.put("_event", "home_clk_sign")
                        map.put("pageName", "page_home")
                        map.put("title_name", "首页")
                        map.put("eltext", "签到领奖")
                        AnalyticsTracker.trackEventWithParams(activity, "home_clk_all", map)
                        val intent = Intent(activity, WebForSignActivity::class.java)
                        // The sign page URL goes through ServerSettings.url and is passed under
                        // the "URL" extra.
                        intent.putExtra("URL", ServerSettings.url("https://web.example/avatar_support_server/page/mofang/mine/sign_in.html"))
                        startActivity(intent)
                    }
                })
            }

            R.id.iv_lable_menu -> {
                LoginChecker.checkLogin(activity, object : LoginCallback {
                    override fun onLoggedIn() {
                        var map: HashMap<String, Any?> = HashMap()
                        map.put("_event", "home_clk_lable")
                        map.put("pageName", "page_home")
                        map.put("title_name", "首页")
                        map.put("eltext", "选择标签")
                        AnalyticsTracker.trackEventWithParams(activity, "home_clk_all", map)
                        // The dialog is kept after the first click; creating it casts the host
                        // activity to BaseActivity, so this fragment must be hosted by one.
                        if (lableDialog != null) {
                            lableDialog!!.show()
                        } else {
                            var homeActivity = (activity as BaseActivity)
                            lableDialog = HomeLabelDialog(homeActivity)
                            lableDialog!!.show()
                        }

                    }
                })
            }

            // Both float views lead to the task lobby and log the same event.
            R.id.iv_float_top -> {
                LoginChecker.checkLogin(activity, object : LoginCallback {
                    override fun onLoggedIn() {
                        var map: HashMap<String, Any?> = HashMap()
                        map.put("_event", "home_clk_float")
                        map.put("pageName", "page_home")
                        map.put("title_name", "首页")
                        map.put("eltext", "悬浮按钮")
                        AnalyticsTracker.trackEventWithParams(activity, "home_clk_all", map)
                        startActivity(Intent(activity, TaskLobbyActivity::class.java))
                    }
                })
            }
            // Hides the float button and persists isHomeFloatShow so onActivityCreated hides it
            // next time; with no cached online info nothing is saved and the button returns on the
            // next view creation.
            R.id.view_float_close -> {
                view!!.findViewById<LinearLayout>(R.id.layout_float).visibility = View.GONE
                var listCache = UserDataCache.getInstance(activity)
                var info = listCache.getOnline()
                if (info != null) {
                    info.isHomeFloatShow = true
                    UserDataCache.getInstance(activity).putOnline(info)
                }

            }
            R.id.iv_float_zhuan -> {
                LoginChecker.checkLogin(activity, object : LoginCallback {
                    override fun onLoggedIn() {
                        var map: HashMap<String, Any?> = HashMap()
                        map.put("_event", "home_clk_float")
                        map.put("pageName", "page_home")
                        map.put("title_name", "首页")
                        map.put("eltext", "悬浮按钮")
                        AnalyticsTracker.trackEventWithParams(activity, "home_clk_all", map)
                        startActivity(Intent(activity, TaskLobbyActivity::class.java))
                    }
                })

            }
            else -> {
            }
        }
    }

    //点击好玩频道菜单
    private fun initMenu() {
        // Inflated with no parent and then added to the root FrameLayout, so the menu lies over
        // the page content.
        val content = LayoutInflater.from(activity).inflate(R.layout.layout_fun, null)
        val toolbar = content.findViewById<View>(R.id.toolbar) as Toolbar
        val layoutAll = content.findViewById<View>(R.id.layout_all) as LinearLayout
        val layoutSign = content.findViewById<View>(R.id.layout_sign) as LinearLayout
        val layoutTask = content.findViewById<View>(R.id.layout_task) as LinearLayout
        val layoutRecruit = content.findViewById<View>(R.id.layout_recruit) as LinearLayout
        val layoutTree = content.findViewById<View>(R.id.layout_tree) as LinearLayout

        // Padding the menu toolbar by the status bar height keeps its content below the status
        // bar.
        var statusBarHeight = DisplayUtils.getStatusBarHeight(activity)
        toolbar.setPadding(0, statusBarHeight, 0, 0)
        view!!.findViewById<FrameLayout>(R.id.root).addView(content)

        // The builder takes the menu view, an anchor view for positioning and iv_menu as the
        // opening control; setClosedOnStart(true) keeps the menu shut until it is opened, and the
        // page toolbar is animated with it.
        menuBuild = GuillotineAnimation.GuillotineBuilder(content, content.findViewById(R.id.element_dummy_for_position),
                view!!.findViewById<ImageView>(R.id.iv_menu))
                .setStartDelay(RIPPLE_DURATION)
                .setActionBarViewForAnimation(view!!.findViewById<Toolbar>(R.id.toolbar))
                .setClosedOnStart(true)
                .build()
        // The "all" item only closes the menu, leaving the current page as it is.
        layoutAll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                menuBuild.close()
            }
        })
        // This item opens the sign page in WebActivity, while the home sign icon uses
        // WebForSignActivity for the same URL.
        layoutSign.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                LoginChecker.checkLogin(activity, object : LoginCallback {
                    override fun onLoggedIn() {
                        var map: HashMap<String, Any?> = HashMap()
                        map.put("_event", "fun_clk_sign")
                        map.put("pageName", "page_fun")
                        map.put("title_name", "好玩频道")
                        map.put("eltext", "签到领奖")
                        AnalyticsTracker.trackEventWithParams(activity, "home_fun_clk", map)
                        val intent = Intent(activity, WebActivity::class.java)
                        intent.putExtra("URL", ServerSettings.url("https://web.example/avatar_support_server/page/mofang/mine/sign_in.html"))
                        startActivity(intent)
                        menuBuild.close()
                    }
                })


            }
        })

        layoutTask.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                LoginChecker.checkLogin(activity, object : LoginCallback {
                    override fun onLoggedIn() {
                        var map: HashMap<String, Any?> = HashMap()
                        map.put("_event", "fun_clk_task")
                        map.put("pageName", "page_fun")
                        map.put("title_name", "好玩频道")
                        map.put("eltext", "赚钱")
                        AnalyticsTracker.trackEventWithParams(activity, "home_fun_clk", map)
                        startActivity(Intent(activity, TaskLobbyActivity::class.java))
                        menuBuild.close()
                    }
                })


            }
        })

        layoutRecruit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                LoginChecker.checkLogin(activity, object : LoginCallback {
                    override fun onLoggedIn() {
                        var map: HashMap<String, Any?> = HashMap()
                        map.put("_event", "fun_clk_recruit")
                        map.put("pageName", "page_fun")
                        map.put("title_name", "好玩频道")
                        map.put("eltext", "收徒")
                        AnalyticsTracker.trackEventWithParams(activity, "home_fun_clk", map)
                        startActivity(Intent(activity, RecruitActivity::class.java))
                        menuBuild.close()
                    }
                })

            }
        })
        // Unlike the other menu items, this one neither logs an event nor closes the menu; it
        // opens the money tree page with a TRANS_TITLE extra.
        layoutTree.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                LoginChecker.checkLogin(activity, object : LoginCallback {
                    override fun onLoggedIn() {
                        val intent = Intent(activity, WebActivity::class.java)
                        intent.putExtra("URL", ServerSettings.url("https://web.example/avatar_support_server/page/mofang/function/money_tree.html"))
                        intent.putExtra("TRANS_TITLE", "trans_title")
                        startActivity(intent)
                    }
                })
            }
        })

    }

    private fun initNativeExpressAD() {
        val adSize = ADSize(-1, -2)
        // Passing the fragment as listener routes every loadAD result to onADLoaded or onNoAD
        // below.
        mADManager = NativeExpressAD(activity, adSize, "YOUR_AD_APP_ID", "YOUR_AD_POS_ID", this)
    }

    override fun onRenderSuccess(ad: NativeExpressADView?) {
    }

    /**
     * Only logs the close; the ad entry stays in the adapter.
     */
    override fun onADClosed(adView: NativeExpressADView) {
        var map: HashMap<String, Any?> = HashMap()
        map.put("_event", "home_clk_ads_close")
        map.put("pageName", "page_home")
        map.put("title_name", "首页")
        map.put("eltext", "广告关闭")
        AnalyticsTracker.trackEventWithParams(activity, "home_clk_all", map)
    }

    /**
     * Worked example: a full page of 20 articles and 5 ads gets ads at indices 3, 8, 13, 18 and
     * 23, giving 25 items and nextAdIndex 28, so 25 - 25/5 = 20 keeps load-more on; a page of 6
     * articles takes one ad at 3, giving 7 items and nextAdIndex 8, so 7 - 5/5 = 6 switches it
     * off.
     */
    override fun onADLoaded(ad: MutableList<NativeExpressADView>) {
        nextAdIndex = 3
        if (ad.size > 0) {
            // Insert the loaded ads into the article list, one every AD_COUNT entries
            for (item: NativeExpressADView in ad) {
                // Indices count the ads already inserted, so four articles separate neighbouring
                // ads; an ad is placed only while the list is longer than its target index, and
                // ads left over once the list runs short are dropped.
                if (curArticleList!!.size > nextAdIndex) {
                    var articlead = ArticleAdInfo()
                    articlead.adView = item
                    curArticleList!!.add(nextAdIndex, articlead)
                    nextAdIndex = nextAdIndex + AD_COUNT
                }
            }

            // The inserted ads are left out of the count, which is then compared with 20, the bare
            // page size. A shorter page means the server ran out of articles, so load-more is
            // switched off. The no-ad branch below uses 20 for the same test.
            if (curArticleList!!.size - (nextAdIndex - 3) / AD_COUNT < 20) {
                mArticleLabel!!.setLoadMoreEnabled(false)
            } else {
                mArticleLabel!!.setLoadMoreEnabled(true)
            }
            // Appends the merged page; for page 1 the adapter was already cleared when the
            // response arrived, so this replaces the list shown.
            mArticleLabel!!.addItems(curArticleList!!)
        } else {
            if (curArticleList!!.size < 20) {
                mArticleLabel!!.setLoadMoreEnabled(false)
            } else {
                mArticleLabel!!.setLoadMoreEnabled(true)
            }
            mArticleLabel!!.addItems(curArticleList!!)
        }


        // The toast counts the merged page, ads included, and a 2-second RxJava timer observed on
        // the main thread hides it again.
        if (curArticleList!!.size > 0) {
            article_count = curArticleList!!.size
            var articleAnim = AlphaAnimation(0.0f, 1.0f)
            articleAnim.duration = 500
            view!!.findViewById<TextView>(R.id.toast_text).setAnimation(articleAnim)
            view!!.findViewById<TextView>(R.id.toast_text).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.toast_text).text = "已为您更新" + article_count + "条资讯"
            Observable
                    .timer(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Long> {
                        override fun onError(e: Throwable) {
                        }

                        override fun onComplete() {
                        }

                        override fun onSubscribe(d: Disposable) {
                            onSubscribe2(d)
                        }

                        override fun onNext(t: Long) {
                            hideToast(t)
                        }

                        private fun hideToast(t: Long?) {
                            // Reads the fragment's view when the timer fires, so the view must
                            // still exist at that moment.
                            view!!.findViewById<TextView>(R.id.toast_text).visibility = View.GONE
                        }
                    })
        }

    }

    override fun onADOpenOverlay(p0: NativeExpressADView?) {
    }

    override fun onADCloseOverlay(p0: NativeExpressADView?) {
    }

    override fun onRenderFail(p0: NativeExpressADView?) {
    }

    override fun onADExposure(p0: NativeExpressADView?) {
    }

    override fun onADLeftApplication(p0: NativeExpressADView?) {
    }

    override fun onNoAD(p0: AdError?) {
        // No ad to merge: the page is shown as it came.
        onADLoaded(ArrayList())
    }

    override fun onADClicked(adView: NativeExpressADView?) {
        var map: HashMap<String, Any?> = HashMap()
        map.put("_event", "home_clk_ads")
        map.put("pageName", "page_home")
        map.put("title_name", "首页")
        map.put("eltext", "点击广告")
        AnalyticsTracker.trackEventWithParams(activity, "home_clk_all", map)
    }

    companion object {

        /**
         * Takes no arguments; the fragment reads everything it needs from UserSession and
         * UserDataCache at run time.
         */
        fun newInstance(): HomeFragment {
            val fragment = HomeFragment()
            return fragment
        }
    }

    /**
     * The request carries the label location and the user's number; a response that is not a
     * success is ignored, leaving the label bar and articles as they were.
     */
    private fun getLabel(label_location: String) {
        val userInfo = UserSession.getUserInfo(activity)
        val request = LabelRequest(activity)
        request.label_location = label_location
        request.oid_userno = userInfo.oid_userno

        RubikApi.queryIndexLabels(request).toObservable().subscribe(object : BaseActivityObserver<LabelInfoList>(activity, this) {
            override fun onSuccess(response: BaseResponse<LabelInfoList>) {
                if (!response.isSuccess) {
                    return
                }

                showLable(response.data.category_label_list)
            }
        })
    }

    /**
     * The page argument is captured by the observer, so the page-1 check on the response uses the
     * page this request asked for, not whatever mPageIndex holds when it returns.
     */
    private fun getArticle(page: Int) {
        isLoading = true
        val request = ArticleRequest(activity)
        request.label_id = label_id
        request.page = page
        // Keep this in step with the 20 threshold in onADLoaded, which assumes exactly this
        // page size.
        request.pageSize = 20
        RubikApi.queryArticleAds(request).toObservable().subscribe(object : BaseActivityObserver<ArticleAdList>(activity, this) {
            // isLoading is cleared in this hook rather than on success or failure, so the refresh
            // and load-more guards only hold until it runs.
            override fun onStart() {
                super.onStart()
                isLoading = false
                view!!.findViewById<SmartRefreshLayout>(R.id.smartLayout).finishRefresh()
            }

            override fun onSuccess(response: BaseResponse<ArticleAdList>) {
                if (!response.isSuccess) {
                    return
                }
                // Only a first-page response clears the adapter; later pages are appended by
                // onADLoaded.
                if (page == 1) {
                    mArticleLabel!!.clear()
                }

                // The page is not shown yet: it waits in curArticleList until the ad SDK reports
                // loaded ads or no ad.
                curArticleList = response.data.article_adv_list
                mADManager!!.loadAD(AD_COUNT)
            }

            override fun onFailure(e: Throwable) {
                // Rolls back the load-more increment; page 1 is never lowered below 1.
                if (mPageIndex > 1) mPageIndex--
            }
        })
    }

    private fun showLable(list: List<LabelInfo>) {
        // An empty list returns early, so label_id, the label bar and the article list keep their
        // current state.
        if (list.isNullOrEmpty() || list.size <= 0) {
            return;
        }
        // The first label becomes the active filter whenever a label list is shown.
        if (list[0].label_id == null) {
            label_id = ""
        } else {
            label_id = list[0].label_id
        }

        var selected = ArrayList<Boolean>()
        for (i in 0..list.size - 1) {
            if (i == 0) {
                selected.add(true)
            } else {
                selected.add(false)
            }
        }

        // The first call builds a one-row horizontal grid for the label bar; later calls keep that
        // manager and adapter and only replace the labels.
        if (mTopLabel == null) {
            labelMgr = GridLayoutManager(activity, 1, LinearLayout.HORIZONTAL, false)
            view!!.findViewById<MyRecycleView>(R.id.rv_label).layoutManager = labelMgr
            mTopLabel = TopLabelAdapter(activity, list)
            view!!.findViewById<MyRecycleView>(R.id.rv_label).adapter = mTopLabel
        } else {
            mTopLabel!!.setLabels(list)
        }

        // The listener is attached again on every call so that it reads from the list passed to
        // this call.
        mTopLabel!!.setOnLabelClickListener(object : TopLabelAdapter.OnLabelClickListener {
            override fun onItemClick(holder: RecyclerView.ViewHolder?, position: Int) {
                // Scroll the label bar so that the clicked label moves towards the middle
                val firstItemPosition = labelMgr.findFirstVisibleItemPosition()
                val lastItemPosition = labelMgr.findLastVisibleItemPosition()
                // Both child indices count only the attached children: one from the first visible
                // item to the clicked position, the other from the clicked position to the last
                // visible item; the bar then scrolls by half the difference of their left edges.
                var lastView = view!!.findViewById<MyRecycleView>(R.id.rv_label).getChildAt(position - firstItemPosition).left
                var firstView = view!!.findViewById<MyRecycleView>(R.id.rv_label).getChildAt(lastItemPosition - position).left
                view!!.findViewById<MyRecycleView>(R.id.rv_label).scrollBy((lastView - firstView)/2, 0)
                // The article list jumps to the top before the new label's first page is
                // requested.
                view!!.findViewById<LoadMoreRecyclerView>(R.id.rv_article).scrollToPosition(0)
                var item = list[position]
                var hashMapEvent = HashMap<String, Any?>()
                hashMapEvent.put("_event", "home_clk_type")
                hashMapEvent.put("pageName", "page_home")
                hashMapEvent.put("title_name", "首页")
                hashMapEvent.put("eltext", "新闻类别点击")
                hashMapEvent.put("value", item.label_name)
                AnalyticsTracker.trackEventWithParams(activity, "home_clk_all", hashMapEvent)
                var map: HashMap<String, String> = HashMap()
                map.put("value", item.label_name)
                MobclickAgent.onEvent(activity, "home_clk_type", map)
                // Selecting a label restarts at page 1 with its id, or with an empty string when
                // the id is null.
                if (item.label_id == null) {
                    label_id = ""
                } else {
                    label_id = item.label_id
                }
                mPageIndex = 1
                getArticle(mPageIndex)
            }
        })

        // Every time labels are shown, the first label's page 1 is loaded, whether the bar was
        // just built or refreshed.
        mPageIndex = 1
        getArticle(mPageIndex)
    }


    /**
     * Returns at once for a logged-out user; otherwise the task request is sent with the user's
     * number and token.
     */
    private fun getTaskList() {
        val userInfo = UserSession.getUserInfo(activity)
        if (!userInfo.has_login) return
        val request = TokenOnlyRequest(activity)
        request.oid_userno = userInfo.oid_userno
        request.token = userInfo.token
        RubikApi.getHallTask(request).toObservable().subscribe(object : BaseActivityObserver<TaskHallInfoList>(activity, this) {
            override fun onSuccess(response: BaseResponse<TaskHallInfoList>) {
                // The banner is handled only for a successful response with a non-null status; a
                // status of "1" may show it, and any other status hides it.
                if (response.isSuccess && response.data.daily_finish_status != null) {
                    if ("1".equals(response.data.daily_finish_status)) {
                        var listCache = UserDataCache.getInstance(activity)
                        var info = listCache.getOnline()

                        if (info != null) {
                            // The banner appears only while isTaskTagShow is false; both buttons
                            // set that flag and save it, so once dismissed it stays hidden in
                            // later calls.
                            if (!info.isTaskTagShow) {
                                view!!.findViewById<LinearLayout>(R.id.layout_task).visibility = View.VISIBLE
                                // The text includes total_gold_num from the same response.
                                view!!.findViewById<TextView>(R.id.tv_task_desc).text = "每天坚持阅读，即可获得最高" + response.data.total_gold_num + "个金币奖励哦"
                                // Going to the task lobby also counts as dismissing the banner.
                                view!!.findViewById<TextView>(R.id.tv_toTask).setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        view!!.findViewById<LinearLayout>(R.id.layout_task).visibility = View.GONE
                                        startActivity(Intent(activity, TaskLobbyActivity::class.java))
                                        info.isTaskTagShow = true
                                        UserDataCache.getInstance(activity).putOnline(info)
                                    }
                                })
                                // The close icon hides the banner without opening the task lobby.
                                view!!.findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        view!!.findViewById<LinearLayout>(R.id.layout_task).visibility = View.GONE
                                        info.isTaskTagShow = true
                                        UserDataCache.getInstance(activity).putOnline(info)
                                    }
                                })


                            }
                        }
                    } else {
                        view!!.findViewById<LinearLayout>(R.id.layout_task).visibility = View.GONE
                    }
                }
            }
        })
    }


}
