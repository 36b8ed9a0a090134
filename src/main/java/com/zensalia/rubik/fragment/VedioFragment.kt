/*
 * Shows a pull-to-refresh, paged list of videos fetched from RubikApi, twenty items per page. A
 * refresh resets mPageIndex to 1 and replaces the list. It can come from the pull gesture, the
 * first display or a VedioListRefreshEvent. Reaching the list end increments the page and appends.
 * The listeners and request callbacks share mPageIndex and isLoading, and a failed request rolls
 * the page back.
 */
package com.zensalia.rubik.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.jzvd.JZVideoPlayer
import com.zensalia.rubik.R
import com.zensalia.rubik.adapter.RecyclerBaseAdapter
import com.zensalia.rubik.adapter.VedioListAdapter
import com.zensalia.rubik.helper.EventBusHelper
import com.zensalia.rubik.model.domain.VedioInfoList
import com.zensalia.rubik.model.event.VedioListRefreshEvent
import com.zensalia.rubik.net.NetUtils
import com.zensalia.rubik.net.RubikApi
import com.zensalia.rubik.net.observer.BaseActivityObserver
import com.zensalia.rubik.net.model.request.VedioListRequest
import com.zensalia.rubik.net.model.response.BaseResponse
import kotlinx.android.synthetic.main.activity_look_record.*

class VedioFragment : BaseFragment() {

    private lateinit var mAdapter: VedioListAdapter
    // Next page to request, counted from 1. Load-more increments it before the call and a failed
    // call decrements it again.
    private var mPageIndex = 1
    private var isLoading = false

    companion object {
        fun newInstance() = VedioFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusHelper.registerIfNeeded(this)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.activity_look_record, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Releases every player the video library holds, so playback stops once the fragment is
        // paused.
        JZVideoPlayer.releaseAllVideos()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate so the bus stops delivering refresh events to a
        // destroyed fragment.
        EventBusHelper.unregisterIfNeeded(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)



        // 标题布局
        title_layout.visibility = View.GONE
        layout_title.visibility = View.VISIBLE
        tv_title.text = "看视频"


        refresh_layout.setProgressBackgroundColorSchemeResource(android.R.color.white)
        refresh_layout.setColorSchemeResources(R.color.commen_red)
        // The spinner travels from the top edge down to 24dp, converted to pixels for the screen
        // density.
        refresh_layout.setProgressViewOffset(true, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics).toInt())

        val mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recycler_view.layoutManager = mLayoutManager
        mAdapter = VedioListAdapter(activity)
        recycler_view.adapter = mAdapter

        mAdapter.setLoadMoreListener(object : RecyclerBaseAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                if (!isLoading) {

                    // Advance before fetching so getVedioList asks for the next page, e.g. after
                    // page 2 it requests page 3.
                    mPageIndex++
                    getVedioList()
                }
            }
        })

        refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                if (!isLoading) {
                    mPageIndex = 1
                    getVedioList()
                    JZVideoPlayer.releaseAllVideos()

                } else {
                    // A fetch is already marked as loading, so the spinner the gesture started is
                    // hidden instead of sending a second request.
                    refresh_layout.isRefreshing = false
                }

            }
        })
        refresh()
    }

    private fun refresh() {
        // Setting isRefreshing from code does not invoke the refresh listener, so the first load
        // and event-driven reloads call getVedioList themselves.
        refresh_layout.isRefreshing = true
        mPageIndex = 1
        getVedioList()
    }

    private fun getVedioList() {
        var request = VedioListRequest(activity)
        request.page = mPageIndex
        request.pageSize = 20
        isLoading = true
        RubikApi.getVideoList(request).toObservable().subscribe(object : BaseActivityObserver<VedioInfoList>(activity, this) {
            override fun onStart() {
                super.onStart()
                isLoading = false
                refresh_layout.isRefreshing = false
            }

            override fun onSuccess(response: BaseResponse<VedioInfoList>) {
                if (response.isSuccess) {
                    if (mPageIndex == 1) {
                        mAdapter.clear()
                        if (mAdapter.dataCount == 0) {
                            mAdapter.setShowEmpty(true)
                        }
                    }
                    // A full page of 20 means more may follow. For example, 20 items keeps
                    // load-more on, while 13 items marks the last page and turns it off.
                    if (response.data.article_adv_list.size == 20) {
                        mAdapter.setLoadMoreEnabled(true)
                    } else {
                        mAdapter.setLoadMoreEnabled(false)
                    }
                    mAdapter.addItems(response.data.article_adv_list)
                } else {
                    showToast(response.msg)
                }

            }

            override fun onFailure(e: Throwable) {
                // Roll back so the next load-more asks for the same page again, e.g. a failed page
                // 3 leaves mPageIndex at 2. Page 1 stays at 1.
                if (mPageIndex > 1) mPageIndex--
                showToast(NetUtils.getErrorHintRes(e))
            }


        })
    }

    // Called by EventBus when a VedioListRefreshEvent is posted. It jumps to the top before
    // reloading page 1.
    @org.greenrobot.eventbus.Subscribe
    fun refreshData(event: VedioListRefreshEvent) {
        recycler_view.scrollToPosition(0)
        refresh()
    }

}
