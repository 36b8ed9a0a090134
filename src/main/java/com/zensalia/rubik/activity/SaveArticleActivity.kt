/*
 * Shows the user's saved articles as a paged list with pull-to-refresh and load-more. onCreate
 * wires the swipe layout and the adapter listeners, then starts the first page through
 * beginRefresh. Both listeners and fetchArticles share pageIndex and loading. Each response either
 * replaces the list (page 1) or appends to it.
 */
package com.zensalia.rubik.activity

import android.os.Build
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.TypedValue
import android.view.WindowManager
import com.zensalia.rubik.R
import com.zensalia.rubik.adapter.ArticleAdapter
import com.zensalia.rubik.adapter.RecyclerBaseAdapter
import com.zensalia.rubik.helper.UserSession
import com.zensalia.rubik.model.domain.ArticleInfoList
import com.zensalia.rubik.net.RubikApi
import com.zensalia.rubik.net.NetUtils
import com.zensalia.rubik.net.observer.BaseActivityObserver
import com.zensalia.rubik.net.model.request.LookRecordRequest
import com.zensalia.rubik.net.model.response.BaseResponse
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_look_record.*

class SaveArticleActivity : BaseActivity() {

    // Created in onCreate, so it must not be used before that runs.
    private lateinit var adapter: ArticleAdapter

    // Page number that fetchArticles requests, starting at 1. Refresh resets it, load-more raises
    // it, and a failed load-more lowers it.
    private var pageIndex = 1
    // Set before each request. Both listeners check it so they don't start another fetch.
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_look_record)
        // Translucent status bar on KitKat and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        setupBackButton()
        setTitleText(getString(R.string.menu_save))

        refresh_layout.setProgressBackgroundColorSchemeResource(android.R.color.white)
        refresh_layout.setColorSchemeResources(R.color.commen_red)
        // The end offset is 24dp converted to pixels, for example 48px at density 2.0.
        refresh_layout.setProgressViewOffset(true, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics).toInt())
        val manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recycler_view.setLayoutManager(manager)
        adapter = ArticleAdapter(this)
        recycler_view.adapter = adapter

        // Moves to the next page before fetching. With page 1 shown, this requests page 2.
        adapter.setLoadMoreListener(object : RecyclerBaseAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                if (loading) return
                pageIndex++
                fetchArticles()
            }

        })
        refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // While a request is in flight, only hides the spinner instead of starting a
                // second request.
                if (loading) {
                    refresh_layout.setRefreshing(false)
                } else {
                    pageIndex = 1
                    fetchArticles()
                }
            }
        })
        beginRefresh()
    }


    // Shows the spinner by hand, because setRefreshing(true) does not call onRefresh.
    private fun beginRefresh() {
        refresh_layout.setRefreshing(true)
        pageIndex = 1
        fetchArticles()
    }

    // Builds the request from the stored session user's id and token plus the current page.
    private fun fetchArticles() {
        val info = UserSession.getUserInfo(this)

        val request = LookRecordRequest(this)
        request.oid_userno = info.oid_userno
        request.token = info.token
        request.type = "1"
        request.page = pageIndex
        // Must match the 20 checked in onSuccess to decide whether more pages exist.
        request.pageSize = 20
        loading = true
        RubikApi.queryLookRecords(request)
                .toObservable().subscribe(object : BaseActivityObserver<ArticleInfoList>(this) {
            override fun onStart() {
                super.onStart()
                loading = false
                refresh_layout.setRefreshing(false)
            }

            override fun onSuccess(response: BaseResponse<ArticleInfoList>) {
                if (response.isSuccess) {
                    // Page 1 replaces the old items, and the empty view is flagged when the list
                    // is empty.
                    if (pageIndex == 1) {
                        adapter.clear()
                        if (adapter.getDataCount() == 0) adapter.setShowEmpty(true)
                    }
                    // A full page means more items may follow
                    if (response.data.article_list.size == 20)
                        // A full page of 20 keeps load-more on. A page of 7 turns it off as the
                        // last page.
                        adapter.setLoadMoreEnabled(true)
                    else adapter.setLoadMoreEnabled(false)
                    adapter.addItems(response.data.article_list)
                } else {
                    showToast(response.msg)
                }
            }

            override fun onFailure(e: Throwable) {
                // Steps back so the next load-more asks for the same page again. Page 1 is never
                // lowered.
                if (pageIndex > 1) pageIndex--
                showToastRes(NetUtils.getErrorHintRes(e))
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
