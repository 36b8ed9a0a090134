/*
 * Shows the user's browsing history as a paged article list with pull-to-refresh and load-more.
 * The first refresh in onCreate and both gestures go through getProductList, which requests page
 * pageIndex of 20 items with type "2" and sets isLoading. isLoading gates both listeners, so
 * neither starts a request while it is set. pageIndex is the shared cursor: refresh resets it to
 * 1, load-more increments it, and a failed load-more rolls it back.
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
import com.zensalia.rubik.net.NetUtils
import com.zensalia.rubik.net.RubikApi
import com.zensalia.rubik.net.observer.BaseActivityObserver
import com.zensalia.rubik.net.model.request.LookRecordRequest
import com.zensalia.rubik.net.model.response.BaseResponse
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_look_record.*

/**
 * 浏览记录的activity
 */
class LookRecordActivity : BaseActivity() {
    private var pageIndex = 1   // 当前拉取页码
    // Checked by both listeners before they request; set to true in getProductList and cleared in
    // the observer's onStart.
    private var isLoading: Boolean = false
    private lateinit var adapter: ArticleAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_look_record)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        setupBackButton()
        setTitleText(getString(R.string.menu_history))
        refresh_layout.setProgressBackgroundColorSchemeResource(android.R.color.white)
        refresh_layout.setColorSchemeResources(R.color.commen_red)
        // Offsets the spinner by 24dp converted to pixels for the screen density, for example 72
        // px at density 3.
        refresh_layout.setProgressViewOffset(true, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                24.toFloat(), resources.displayMetrics).toInt())
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recycler_view.layoutManager = linearLayoutManager
        adapter = ArticleAdapter(this)
        recycler_view.adapter = adapter
        // Load-more advances pageIndex before requesting, so the response for the next page is
        // appended after the items already shown.
        adapter.setLoadMoreListener(object : RecyclerBaseAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                if (!isLoading) { // 此判断用于防止 未完成的拉取请求 时继续拉取下一页
                    pageIndex++
                    getProductList()
                }
            }
        })
        refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // 真正拉取数据前是否检查loading状态
                if (!isLoading) { // 此判断用于防止 未完成的拉取请求 时继续刷新
                    pageIndex = 1   // 刷新清空数据，pageIndex从1开始
                    getProductList()
                } else {
                    // A pull made while a request is running only stops the spinner, and pageIndex
                    // stays as it was.
                    refresh_layout.isRefreshing = false
                }
            }
        })
        refresh()
    }

    // setRefreshing(true) does not fire onRefresh, so this shows the spinner itself and then loads
    // page 1 directly.
    private fun refresh() {
        refresh_layout.isRefreshing = true
        pageIndex = 1
        getProductList()
    }


    private fun getProductList() {
        val userInfo = UserSession.getUserInfo(this)
        val req = LookRecordRequest(this)
        req.oid_userno = userInfo.oid_userno
        req.token = userInfo.token
        req.type = "2"
        req.page = pageIndex
        // The size check in onSuccess compares against this same 20 to decide whether more pages
        // may exist.
        req.pageSize = 20
        isLoading = true
        RubikApi.queryLookRecords(req).toObservable()
                .subscribe(object : BaseActivityObserver<ArticleInfoList>(this) {
                    override fun onSuccess(response: BaseResponse<ArticleInfoList>) {
                        if (response.isSuccess) {
                            // Page 1 replaces the list: old items are cleared and the empty view
                            // is turned on before the new items are added.
                            if (pageIndex == 1) {
                                adapter.clear()
                                if (adapter.dataCount == 0) {
                                    adapter.setShowEmpty(true)
                                }
                            }
                            // A full page of 20 leaves load-more on, while a short page such as 13
                            // items turns it off. If the last page holds exactly 20, the next
                            // request returns zero items, and that turns load-more off.
                            if(response.data.article_list.size==20){
                                adapter.setLoadMoreEnabled(true)
                            }else{
                                adapter.setLoadMoreEnabled(false)
                            }
                            adapter.addItems(response.data.article_list)
                        } else {
                            showToast(response.msg)
                        }
                    }

                    override fun onFailure(e: Throwable) {
                        // Undoes the load-more increment so that the same page is requested again
                        // next time; page 1 stays at 1.
                        if (pageIndex > 1) pageIndex--
                        showToastRes(NetUtils.getErrorHintRes(e))
                    }

                    override fun onStart() {
                        super.onStart()
                        isLoading = false
                        refresh_layout.isRefreshing = false
                    }
                })
    }

    override fun onResume() {
        super.onResume()

        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()

        MobclickAgent.onPause(this)
    }

}
