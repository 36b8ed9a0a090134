/*
 * Shows the paged, pull-to-refresh apprentice ranking list requested with type "1", using the same
 * flow as RecruitGrandSonFragment. Setup in onActivityCreated ends with refresh, which loads page
 * 1. After that, the scroll-to-end and swipe callbacks call loadRankList, and they coordinate
 * through pageIndex and isLoading. The observer clears isLoading and hides the spinner; on success
 * it replaces or extends the adapter rows, and on failure it restores the previous page number and
 * shows an error hint.
 */
package com.zensalia.rubik.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zensalia.rubik.R
import com.zensalia.rubik.adapter.ApprenticeRankAdapter
import com.zensalia.rubik.helper.UserSession
import com.zensalia.rubik.model.domain.ApprenticeRankList
import com.zensalia.rubik.net.NetUtils
import com.zensalia.rubik.net.RubikApi
import com.zensalia.rubik.net.observer.BaseActivityObserver
import com.zensalia.rubik.net.model.request.ApprenticeRankRequest
import com.zensalia.rubik.net.model.response.BaseResponse
import com.zensalia.rubik.view.LoadMoreRecyclerView

class RecruitSonFragment : BaseFragment() {
    companion object {
        fun newInstance() = RecruitSonFragment()
    }


    /**
     * Assigned in onActivityCreated; the load-more listener and response handlers depend on it
     * being set first.
     */
    private lateinit var rankAdapter: ApprenticeRankAdapter
    /**
     * Guards both listeners against starting a request while one is tracked as running. It is
     * raised in loadRankList and dropped in onStart.
     */
    private var isLoading = false
    /**
     * Page requested next, starting at 1. Load more raises it, refresh resets it, and a failure
     * lowers it again.
     */
    private var pageIndex = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_withdraw_record, container, false);
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Reuses the withdraw record layout; the title row is made visible and its label is set
        // for this list.
        view.findViewById<LinearLayout>(R.id.layout_title).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tv_type).text = "徒弟"
        view.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setProgressBackgroundColorSchemeResource(android.R.color.white)
        view.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setColorSchemeResources(R.color.commen_red)
        // Moves the spinner's end to 24dp below the top, converted to pixels for the device; for
        // example, density 2 gives 48px.
        view.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setProgressViewOffset(
                true, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, getResources().getDisplayMetrics()).toInt()
        );
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        view.findViewById<LoadMoreRecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        rankAdapter = ApprenticeRankAdapter(activity)
        view.findViewById<LoadMoreRecyclerView>(R.id.recycler_view).adapter = rankAdapter
        // pageIndex is raised before loadRankList reads it. The increment is skipped when a
        // request is tracked as running, so a fast scroll cannot skip a page.
        rankAdapter.setLoadMoreListener {
            if (!isLoading) {
                pageIndex += 1
                loadRankList()
            }
        }
        // If a request is tracked as running, the swipe is ignored and its spinner is stopped
        // right away, so the indicator does not stay on.
        view.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            if (!isLoading) {
                pageIndex = 1
                loadRankList()
            } else {
                view.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
            }

        }
        refresh()
    }

    /**
     * First load only. It switches the spinner on itself, because no swipe has done so yet.
     */
    private fun refresh() {
        view.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
        pageIndex = 1
        loadRankList()
    }

    private fun loadRankList() {
        // Credentials are taken from the session each time, not cached in the fragment.
        var info = UserSession.getUserInfo(activity)
        var request = ApprenticeRankRequest(activity)
        request.oid_userno = info.oid_userno
        request.token = info.token
        request.page = pageIndex
        // Tied to the size check in onSuccess: only a response of exactly this many rows keeps
        // load more enabled.
        request.pageSize = 20
        // Selects which ranking the server returns; this is the only request field that differs
        // from RecruitGrandSonFragment.
        request.type = "1"
        isLoading = true
        RubikApi.getApprenticeRank(request)
                .toObservable()
                .subscribe(object : BaseActivityObserver<ApprenticeRankList>(activity, this) {
                    // Runs when the response or the error arrives, so the spinner is hidden then.
                    override fun onStart() {
                        super.onStart()
                        isLoading = false
                        view.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                    }

                    override fun onSuccess(response: BaseResponse<ApprenticeRankList>) {
                        if (response.isSuccess) {
                            // Only a page 1 result clears old rows, so a refresh replaces the list
                            // while later pages are appended. The empty flag is decided before the
                            // new rows are added.
                            if (pageIndex == 1) {
                                rankAdapter.clear();
                                if (rankAdapter.dataCount == 0) {
                                    rankAdapter.setShowEmpty(true);
                                }
                            }
                            // For example, 20 rows keep paging on, while 7 rows mark the end of
                            // the list and turn load more off.
                            if (response.data.prentice_rank_lists.size == 20) {
                                rankAdapter.setLoadMoreEnabled(true);
                            } else {
                                rankAdapter.setLoadMoreEnabled(false);
                            }
                            rankAdapter.addItems(response.data.prentice_rank_lists)
                        } else {
                            showToast(response.msg)
                        }
                    }

                    override fun onFailure(e: Throwable) {
                        // Reverts the load-more increment so that the failed page is asked for
                        // again on the next scroll; for example, a failed page 2 returns to 1.
                        // Page 1 itself is left unchanged.
                        if (pageIndex > 1) {
                            pageIndex -= 1
                        }
                        showToast(NetUtils.getErrorHintRes(e))
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
