/*
 * Shows a paged list of withdrawal records, requested with withdraw_status "1" and 20 rows per
 * page, in a swipe-to-refresh recycler list. Pull-to-refresh, the adapter's load-more callback and
 * the first load all set mPageIndex and then call getWithdrawList, which reads that page number
 * when it builds the request. The observer's onSuccess clears the adapter on page 1 and appends
 * rows on later pages. A full page of 20 turns load-more on. A failed or unsuccessful later page
 * moves mPageIndex back one. Both triggers check the shared isLoading flag and skip starting a
 * request while it is set.
 */
package com.zensalia.rubik.fragment

import android.os.Bundle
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

class WithdrawRecordSucFragment : BaseFragment() {

    // Created in onActivityCreated before any listener is attached, so the refresh and load-more
    // callbacks never see it uninitialised.
    private lateinit var mAdapter: WithdrawRecordAdapter

    // One-based page number sent with each request, e.g. if load-more asks for page 3 and it
    // fails, the value drops back to 2, so the next load-more asks for 3 again.
    private var mPageIndex = 1
    // Set true just before a request is sent; both refresh and load-more return early while it is
    // true.
    private var isLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_withdraw_record, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        refresh_layout.setProgressBackgroundColorSchemeResource(android.R.color.white)
        refresh_layout.setColorSchemeResources(R.color.commen_red)
        // Converts 24dp to pixels for the spinner's end offset, e.g. 72 px on a density-3 screen.
        refresh_layout.setProgressViewOffset(true, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics).toInt())

        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recycler_view.layoutManager = layoutManager
        mAdapter = WithdrawRecordAdapter(activity)
        recycler_view.adapter = mAdapter
        mAdapter.setLoadMoreListener(object : RecyclerBaseAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                if (isLoading) {
                    return
                }

                // Incremented first because getWithdrawList reads mPageIndex when it fills in the
                // request.
                ++mPageIndex
                getWithdrawList()
            }

        })

        refresh_layout.setOnRefreshListener {
            if (isLoading) {
                // No request is started here, so the spinner that the swipe gesture showed must be
                // stopped by hand.
                refresh_layout.isRefreshing = false
                return@setOnRefreshListener
            }
            // Pull-to-refresh restarts from page 1, so onSuccess clears the old rows before adding
            // new ones.
            mPageIndex = 1
            getWithdrawList()
        }

        refresh()
    }

    private fun refresh() {
        // Shows the spinner for the first load; the observer's onStart hides it again.
        refresh_layout.isRefreshing = true
        mPageIndex = 1
        getWithdrawList()
    }

    private fun getWithdrawList() {
        val info = UserSession.getUserInfo(activity)
        val request = IncomeRequest(activity)
        request.oid_userno = info.oid_userno
        request.token = info.token
        request.page = mPageIndex
        // Must match the 20 checked in onSuccess to decide whether more pages may exist.
        request.pageSize = 20
        request.withdraw_status = "1"
        isLoading = true
        RubikApi.getWithdrawRecords(request)
                .toObservable()
                .subscribe(object : BaseActivityObserver<WithdrawInfoList>(activity, this) {
                    override fun onStart() {
                        super.onStart()
                        isLoading = false
                        refresh_layout.isRefreshing = false
                    }

                    override fun onSuccess(response: BaseResponse<WithdrawInfoList>) {
                        if (response.isSuccess) {
                            // Only the first page replaces the list; later pages are appended.
                            if (mPageIndex == 1) {
                                mAdapter.clear()
                                if (mAdapter.getDataCount() == 0) {
                                    mAdapter.setShowEmpty(true)
                                }
                            }
                            // Exactly 20 rows means another page may follow. Fewer rows, e.g. 7,
                            // mark the last page and turn load-more off. If the last page holds
                            // exactly 20, one more request returns fewer rows and turns it off
                            // then.
                            if (response.data.withdraw_lists.size == 20) {
                                mAdapter.setLoadMoreEnabled(true)
                            } else {
                                mAdapter.setLoadMoreEnabled(false)
                            }
                            mAdapter.addItems(response.data.withdraw_lists)
                        } else {
                            showToast(response.msg)
                            // Undo the advance made by load-more, so the same page is asked for
                            // again.
                            if (mPageIndex > 1) --mPageIndex
                        }
                    }

                    override fun onFailure(throwable: Throwable) {
                        if (mPageIndex > 1) {
                            --mPageIndex
                        }
                        // NetUtils maps the throwable to a string resource shown as the hint.
                        showToast(NetUtils.getErrorHintRes(throwable))
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(): WithdrawRecordSucFragment {
            return WithdrawRecordSucFragment()
        }
    }
}
