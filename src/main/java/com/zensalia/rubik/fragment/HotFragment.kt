/*
 * Shows a paged list of articles of type "hot", with pull-to-refresh and load-more on scroll.
 * onActivityCreated sets up the title bar, refresh spinner, RecyclerView and adapter, then calls
 * refresh to load page 1. Both listeners and refresh go through getArticle, which reads the shared
 * page and isLoading fields. Its observer either replaces the list (page 1) or appends to it, and
 * turns load-more on or off from the size of each reply.
 */
package com.zensalia.rubik.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.zensalia.rubik.R
import com.zensalia.rubik.adapter.ArticleAdapter
import com.zensalia.rubik.adapter.RecyclerBaseAdapter
import com.zensalia.rubik.model.domain.ArticleAdList
import com.zensalia.rubik.net.NetUtils
import com.zensalia.rubik.net.RubikApi
import com.zensalia.rubik.net.observer.BaseActivityObserver
import com.zensalia.rubik.net.model.request.ArticleRequest
import com.zensalia.rubik.net.model.response.BaseResponse
import com.zensalia.rubik.view.LoadMoreRecyclerView

class HotFragment : BaseFragment() {
    companion object {
        fun newInstance(): HotFragment = HotFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_hot, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Hides the generic title bar and shows this screen's own title layout; both must exist in
        // fragment_hot.
        view!!.findViewById<View>(R.id.title_layout).visibility = View.GONE
        view!!.findViewById<FrameLayout>(R.id.layout_title).visibility = View.VISIBLE

        view!!.findViewById<TextView>(R.id.tv_title).text = "看热点"
        view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setProgressBackgroundColorSchemeResource(android.R.color.white)
        view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setColorSchemeResources(R.color.commen_red)
        // Converts 24dp to pixels for the spinner's end offset; at a density of 2.0 that gives
        // 48px.
        view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setProgressViewOffset(true, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics).toInt())
        val manager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<LoadMoreRecyclerView>(R.id.recycler_view).layoutManager = manager
        // The lateinit adapter must be set here before the listeners or refresh call getArticle;
        // reading it earlier throws UninitializedPropertyAccessException.
        adapter = ArticleAdapter(activity)
        view!!.findViewById<LoadMoreRecyclerView>(R.id.recycler_view).adapter = adapter


        adapter.setLoadMoreListener(object : RecyclerBaseAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                // Advances to the next page only when isLoading is false.
                if (!isLoading) {
                    page += 1
                    getArticle()
                }
            }
        })
        view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                if (!isLoading) {
                    page = 1
                    getArticle()
                } else {
                    // A refresh while isLoading is true is dropped, so the spinner the gesture
                    // started is turned off at once.
                    view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                }
            }
        })
        refresh()


    }


    /**
     * isLoading is set true in getArticle and cleared in the observer's onStart; page is 1-based.
     */
    private var isLoading = false
    private var page = 1
    private fun refresh() {
        // Shows the spinner by hand, since this load is not started by a pull gesture.
        view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
        page = 1
        getArticle()
    }

    private lateinit var adapter: ArticleAdapter
    private fun getArticle() {
        this.isLoading = true
        val request = ArticleRequest(activity)
        request.page = page
        // Must match the 20 used in onSuccess to decide whether more pages exist.
        request.pageSize = 20
        request.type = "hot"
        RubikApi.queryArticleAds(request)
                .toObservable()
                .subscribe(object : BaseActivityObserver<ArticleAdList>(activity, this@HotFragment) {
                    override fun onStart() {
                        super.onStart()
                        isLoading = false
                        view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                    }

                    override fun onSuccess(response: BaseResponse<ArticleAdList>) {
                        if (response.isSuccess) {
                            // Page 1 replaces the list, which covers both the first load and
                            // pull-to-refresh.
                            if (page == 1) {
                                adapter.clear()
                                if (adapter.getDataCount() == 0) {
                                    adapter.setShowEmpty(true)
                                }
                            }
                            // A full page of 20 suggests more may follow; a shorter page, say 13
                            // items, turns load-more off.
                            if (response.data.article_adv_list.size == 20) {
                                adapter.setLoadMoreEnabled(true)
                            } else {
                                adapter.setLoadMoreEnabled(false)
                            }
                            adapter.addItems(response.data.article_adv_list)

                        } else {
                            // A reply the server marks as failed leaves the list and page
                            // unchanged and only shows its message.
                            showToast(response.msg)
                        }
                    }

                    override fun onFailure(e: Throwable) {
                        // Rolls page back so the next scroll asks for the same page again: if page
                        // 3 fails, page returns to 2 and the next load-more requests 3. Page 1 is
                        // never lowered.
                        if (page > 1) {
                            page -= 1
                        }
                        showToast(NetUtils.getErrorHintRes(e))
                    }

                })
    }
}
