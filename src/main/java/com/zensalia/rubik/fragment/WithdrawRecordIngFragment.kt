/*
 * Shows a paged, pull-to-refresh list of the user's withdrawal records filtered to withdraw_status
 * "2", twenty per request. After the view is created, onActivityCreated configures the spinner and
 * list, registers the refresh and load-more callbacks, and fetches page 1. Every fetch goes
 * through getWithdrawList, whose observer appends or replaces adapter items. The shared fields
 * pageIndex and isLoading tie the callbacks together: a pending request blocks new ones, and a
 * failed request moves pageIndex back so the page is retried.
 */
package com.zensalia.rubik.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zensalia.rubik.R
import com.zensalia.rubik.adapter.RecyclerBaseAdapter
import com.zensalia.rubik.adapter.WithdrawRecordAdapter
import com.zensalia.rubik.helper.UserSession
import com.zensalia.rubik.model.domain.WithdrawInfoList
import com.zensalia.rubik.net.NetUtils
import com.zensalia.rubik.net.RubikApi
import com.zensalia.rubik.net.observer.BaseActivityObserver
import com.zensalia.rubik.net.model.request.IncomeRequest
import com.zensalia.rubik.net.model.response.BaseResponse

import kotlinx.android.synthetic.main.fragment_withdraw_record.*

class WithdrawRecordIngFragment : BaseFragment() {

    // Created in onActivityCreated before any fetch, because the observer callbacks fill it.
    private lateinit var adapter: WithdrawRecordAdapter
    // Page number sent to the server, starting at 1; a value of 1 means the next response rebuilds
    // the list.
    private var pageIndex = 1
    // Guard read by both listeners; set just before sending and reset in onStart of the observer.
    private var isLoading = false

    companion object {
        fun newInstance(): WithdrawRecordIngFragment {
            return WithdrawRecordIngFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    // refresh_layout and recycler_view below are looked up in this inflated layout.
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_withdraw_record, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        refresh_layout.setProgressBackgroundColorSchemeResource(android.R.color.white)
        refresh_layout.setColorSchemeResources(R.color.commen_red)
        // 24 dp in pixels for this display, e.g. 48 px at density 2.0, which is the distance the
        // spinner is pulled down to.
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics).toInt()
        refresh_layout.setProgressViewOffset(true, 0, height)

        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recycler_view.layoutManager = layoutManager

        adapter = WithdrawRecordAdapter(activity)
        recycler_view.adapter = adapter
        // Increments the page before the request; a failure path decrements it again.
        adapter.setLoadMoreListener(object : RecyclerBaseAdapter.OnLoadMoreListener{
            override fun onLoadMore() {
                if(!isLoading){
                    pageIndex++
                    getWithdrawList()
                }
            }
        })
        // If a request is already pending, the pull is dropped and the spinner is switched off
        // immediately instead of waiting for a response.
        refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                if(!isLoading){
                    pageIndex = 1
                    getWithdrawList()
                }else{
                    refresh_layout.isRefreshing = false
                }
            }
        })
        // The spinner has to be turned on in refresh because a programmatic isRefreshing change
        // does not trigger onRefresh.
        refresh()
    }

    private fun refresh() {
        refresh_layout.isRefreshing = true
        pageIndex = 1
        getWithdrawList()
    }

    // Fills the request from the session and pageIndex; pageSize 20 has to agree with the 20
    // tested in onSuccess to detect the last page.
    private fun getWithdrawList() {
        val userInfo = UserSession.getUserInfo(activity)
        val request = IncomeRequest(activity)
        request.oid_userno = userInfo.oid_userno
        request.token = userInfo.token
        request.page = pageIndex
        request.pageSize = 20
        // Withdrawals in progress
        request.withdraw_status = "2"
        isLoading = true

        RubikApi.getWithdrawRecords(request)
                .toObservable()
                .subscribe(object : BaseActivityObserver<WithdrawInfoList>(activity, this){

                    override fun onStart() {
                        super.onStart()
                        isLoading = false
                        // Runs when the response or the error arrives, so the spinner is hidden
                        // then.
                        refresh_layout.isRefreshing = false
                    }

                    override fun onSuccess(response: BaseResponse<WithdrawInfoList>) {
                        if (response.isSuccess) {
                            // A first-page response clears earlier items so refreshing never shows
                            // records twice.
                            if (pageIndex == 1) {
                                adapter.clear()
                                if (adapter.dataCount == 0)
                                    adapter.setShowEmpty(true)
                            }
                            // A full page means more records may follow
                            if (response.data.withdraw_lists.size == 20)
                                // For example, a response of 20 items leaves load-more enabled,
                                // while 12 items disables it as the final page.
                                adapter.setLoadMoreEnabled(true)
                            else
                                adapter.setLoadMoreEnabled(false)
                            adapter.addItems(response.data.withdraw_lists)
                        } else {
                            // On an API-level error the list stays as it was, and pageIndex is
                            // rolled back (never below 1) so the same page is requested next time.
                            showToast(response.msg)
                            if (pageIndex > 1) pageIndex--
                        }
                    }

                    // Transport errors roll back the page the same way, so a failed page 2 request
                    // returns pageIndex to 1.
                    override fun onFailure(e: Throwable) {
                        if (pageIndex > 1) pageIndex--
                        showToast(NetUtils.getErrorHintRes(e))
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
