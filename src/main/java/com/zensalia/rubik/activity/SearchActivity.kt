/*
 * Runs a keyword search over articles and shows the results in a paged list with native express
 * ads mixed in. A search from the keyboard, a pull to refresh or a scroll to the end calls
 * getArticle with the current keywords and mPageIndex. A successful response is held in
 * curArticleList and triggers an ad load. The ad callback, onADLoaded or onNoAD, then places the
 * ads in that list and hands it to the adapter, so results show only after the ad request
 * finishes. Page 1 clears the adapter first, while later pages are appended.
 */
package com.zensalia.rubik.activity

import android.os.Build
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.zensalia.rubik.R
import com.zensalia.rubik.adapter.RecyclerBaseAdapter
import com.zensalia.rubik.adapter.SearchAdapter
import com.zensalia.rubik.model.domain.ArticleAdInfo
import com.zensalia.rubik.model.domain.ArticleAdList
import com.zensalia.rubik.net.RubikApi
import com.zensalia.rubik.net.observer.BaseActivityObserver
import com.zensalia.rubik.net.model.request.ArticleRequest
import com.zensalia.rubik.net.model.response.BaseResponse
import kotlinx.android.synthetic.main.activity_mine_search.*

class SearchActivity : BaseActivity(), View.OnClickListener, NativeExpressAD.NativeExpressADListener {
    private lateinit var mAdapter: SearchAdapter
    private var isLoading = false
    private var mADManager: NativeExpressAD? = null
    // Reset to 3 on each ad callback, so ad placement starts over for every page.
    private var nextAdIndex = 0
    private var mPageIndex = 1
    private var keywords = ""
    // Holds the latest page between the search response and the ad callback that places ads into
    // it.
    private var curArticleList = mutableListOf<ArticleAdInfo>()
    // Number of ads asked for on each page load.
    val AD_COUNT = 10
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_search)
        // Translucent status bar is only set on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        iv_title_back.setOnClickListener(this)
        refresh_layout.setProgressBackgroundColorSchemeResource(android.R.color.white)
        refresh_layout.setColorSchemeResources(R.color.commen_red)
        // Refresh spinner moves from 0 to 24dp, converted to pixels; at density 3.0 that is 72px.
        refresh_layout.setProgressViewOffset(true, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics).toInt())
        val manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recycler_view.layoutManager = manager
        mAdapter = SearchAdapter(this)
        recycler_view.adapter = mAdapter
        initNativeExpressAD()
        mAdapter.setLoadMoreListener(object : RecyclerBaseAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                // A request still in flight blocks this, so the page number is not bumped twice
                // for one load.
                if (!isLoading) {
                    mPageIndex++
                    getArticle(keywords)
                }
            }
        })
        refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                if (isLoading) {
                    refresh_layout.isRefreshing = false
                } else {
                    // Refresh reruns the last search from page 1, and only once a search has set
                    // non-empty keywords.
                    if ("" != keywords) {
                        mPageIndex = 1
                        getArticle(keywords)
                    }
                }
            }
        })
        et_search.setOnEditorActionListener (object :TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId==EditorInfo.IME_ACTION_SEARCH){
                    keywords = et_search.text.toString()
                    refresh_layout.isRefreshing = true
                    mPageIndex = 1
                    getArticle(keywords)
                    closeKeyboard()
                }
                // Returning false leaves the event unconsumed, so the editor's default action
                // handling still runs.
                return false
            }

        })
    }

    private fun closeKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_title_back -> finish()
        }
    }


    private fun initNativeExpressAD() {
        val size = ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT)
        mADManager = NativeExpressAD(this, size, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", this)
    }

    private fun getArticle(article_keywords: String) {
        isLoading = true
        val request = ArticleRequest(this)
        request.article_keywords = article_keywords
        request.page = mPageIndex
        // The page size of 50 is the same value onADLoaded uses to decide whether another page may
        // exist.
        request.pageSize = 50
        RubikApi.queryArticleAds(request).toObservable().subscribe(object : BaseActivityObserver<ArticleAdList>(this) {
            override fun onStart() {
                super.onStart()
                // Clears the loading flag and stops the spinner when the observer starts, not when
                // the result arrives.
                isLoading = false
                refresh_layout.isRefreshing = false
            }

            override fun onSuccess(response: BaseResponse<ArticleAdList>) {
                if (response.isSuccess) {
                    // On page 1 the old results are removed, so a new search or refresh replaces
                    // the list rather than adding to it.
                    if (mPageIndex == 1) {
                        mAdapter.clear()
                    }
                    curArticleList = response.data.article_adv_list
                    // The list only reaches the adapter from onADLoaded or onNoAD, which this
                    // request triggers.
                    mADManager!!.loadAD(AD_COUNT)
                } else {
                    showToast(response.msg)
                }
            }
        })
    }

    override fun onNoAD(adError: AdError?) {
        // No ad to merge: the results are shown as they came.
        onADLoaded(ArrayList())
    }

    override fun onADLoaded(adList: List<NativeExpressADView>) {
        // Ads go in at index 3 and then after every further 4 articles
        nextAdIndex = 3
        // With 20 articles, ads go in at 3, 8, 13 and 18. The next slot is 23, and the list now
        // holds 24 items, so it would be out of range. The list ends at 24 items.
        if (adList.isNotEmpty()) {
            for (ad in adList) {
                if (curArticleList.size > nextAdIndex) {
                    val info = ArticleAdInfo()
                    info.adView = ad
                    curArticleList.add(nextAdIndex, info)
                    nextAdIndex += 5
                }
            }
            // The size checked here includes the ads just inserted. Below the page size of 50, the
            // page counts as the last one.
            if (curArticleList.size < 50) {
                mAdapter.setLoadMoreEnabled(false)
            } else {
                mAdapter.setLoadMoreEnabled(true)
            }
            mAdapter.addItems(curArticleList)
        } else {
            if (curArticleList.size < 50) {
                mAdapter.setLoadMoreEnabled(false)
            } else {
                mAdapter.setLoadMoreEnabled(true)
            }
            mAdapter.addItems(curArticleList)
        }

    }

    // These render, exposure, click and overlay callbacks do nothing. Only onADLoaded and onNoAD
    // affect the list.
    override fun onRenderSuccess(adView: NativeExpressADView?) {
    }

    override fun onRenderFail(adView: NativeExpressADView?) {
    }

    override fun onADExposure(adView: NativeExpressADView?) {
    }

    override fun onADClicked(adView: NativeExpressADView?) {

    }

    override fun onADClosed(adView: NativeExpressADView?) {
    }

    override fun onADLeftApplication(adView: NativeExpressADView?) {

    }

    override fun onADOpenOverlay(adView: NativeExpressADView?) {

    }

    override fun onADCloseOverlay(adView: NativeExpressADView?) {
    }
}
