/*
 * Shows one article and its comments: the launching Intent supplies the id, source and share link,
 * a WebView built at runtime holds the article body, and a RecyclerView receives pages of comments
 * from RubikApi. onResume resets to page 1 and reloads, while reaching the bottom of the scroll
 * view advances mPageIndex and fetches the next page, with isLoading gating repeat requests. Share
 * and add-comment taps first record an analytics event, then hand off to the share helper or the
 * comment editor. showArticle fills the header, HTML body, keyword tags and recommendation list,
 * and the WebView client hands non-web links to other apps.
 */
package com.zensalia.rubik.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.lankton.flowlayout.FlowLayout
import com.zensalia.rubik.R
import com.zensalia.rubik.adapter.ArticleCommentAdapter
import com.zensalia.rubik.adapter.RecommendArticleAdapter
import com.zensalia.rubik.helper.AnalyticsTracker
import com.zensalia.rubik.helper.ShareHelper2
import com.zensalia.rubik.model.domain.ArticleCommentList
import com.zensalia.rubik.model.domain.ArticleDetailInfo
import com.zensalia.rubik.net.RubikApi
import com.zensalia.rubik.net.observer.BaseActivityObserver
import com.zensalia.rubik.net.model.request.CommentRequest
import com.zensalia.rubik.net.model.response.BaseResponse
import com.zensalia.rubik.utils.DisplayUtils
import com.zensalia.rubik.view.ScrollInterceptScrollView
import com.umeng.analytics.MobclickAgent
import java.net.URISyntaxException

class ArticleDetailActivity : BaseActivity() {

    /**
     * Created in initWebview rather than inflated from the layout, and destroyed in onDestroy; it
     * stays null until onCreate has called initWebview.
     */
    private var mWebView: WebView? = null

    /**
     * Set true when loadComments starts a request; while it is true, reaching the bottom of the
     * scroll view does not request another page.
     */
    private var isLoading: Boolean = false

    private lateinit var mCommentAdapter: ArticleCommentAdapter

    /**
     * lateinit: the share click reads img_lists and article_title from it, so it must be assigned
     * before that tap, or Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var info: ArticleDetailInfo

    private var articleId: String = ""
    private var articleSource: String = ""
    private var articleDetailUrl: String = ""

    /**
     * One-based page number sent as CommentRequest.page; onResume resets it to 1 and each
     * bottom-of-scroll event adds 1.
     */
    private var mPageIndex: Int = 1

    var fontSize: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_detail)
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep an opaque status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        (findViewById<ImageView>(R.id.iv_share)).visibility = View.VISIBLE

        setupBackButton()

        // These fields are non-null Strings, so the caller must supply all three extras; a missing
        // one fails the Kotlin null check when it is assigned.
        articleId = intent.getStringExtra("article_id")
        articleSource = intent.getStringExtra("article_source")
        articleDetailUrl = intent.getStringExtra("article_detail_url")
        setTitleText(articleSource)

        // Must run before showArticle, which dereferences mWebView with !!.
        initWebview()

        val mLayoutManager = LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false)
        (findViewById<RecyclerView>(R.id.rv_comment)).layoutManager = mLayoutManager
        mCommentAdapter = ArticleCommentAdapter(this)
        (findViewById<RecyclerView>(R.id.rv_comment)).adapter = mCommentAdapter

        (findViewById<ScrollInterceptScrollView>(R.id.sv_article)).setScanScrollChangedListener(
                object : ScrollInterceptScrollView.ScrollChangedListener {
                    // Each bottom reach while idle requests one more page, e.g. page 1 becomes 2
                    // and up to 10 more comments are appended, because the adapter is cleared only
                    // when the page is 1.
                    override fun onScrollToBottom() {
                        if (!isLoading) {
                            mPageIndex += 1
                            loadComments(articleId)
                        }
                    }

                    override fun onScrollToTop() {
                    }

                    override fun onScrollChanged(i: Int) {
                    }

                })

        //分享
        (findViewById<ImageView>(R.id.iv_share)).setOnClickListener(View.OnClickListener {

            val param = HashMap<String, Any>()
            param.put("_event", "article_detail_clk_share")
            param.put("pageName", "page_article_detail")
            param.put("title_name", "文章详情页")
            param.put("eltext", "点击分享")
            AnalyticsTracker.trackEventWithParams(this@ArticleDetailActivity, "article_detail_clk", param)

            val shareImgUrl: String
            // Uses the article's first image when it has any, otherwise a fixed hosted picture, so
            // the share card always has an image URL.
            if (info.img_lists.size > 0) {
                shareImgUrl = info.img_lists[0].url
            } else {
                shareImgUrl = "https://static.example/avatar_appserver/cps/getPic.htm?fName=20180202153934696930613.png"
            }
            ShareHelper2.getInstance(this@ArticleDetailActivity).share(
                    info.article_title,
                    "阅你所想,赚你所需！",
                    articleDetailUrl,
                    shareImgUrl
            )
        })

        //添加评论
        (findViewById<LinearLayout>(R.id.layout_comment)).setOnClickListener(View.OnClickListener {

            val param = HashMap<String, Any>()
            param.put("_event", "article_detail_clk_comment")
            param.put("pageName", "page_article_detail")
            param.put("title_name", "文章详情页")
            param.put("eltext", "添加评论")
            AnalyticsTracker.trackEventWithParams(this@ArticleDetailActivity, "article_detail_clk", param)

            // Only the article id is passed on; when this screen comes back, onResume reloads
            // comments from page 1.
            val intent = Intent(this@ArticleDetailActivity, ArticleCommentAddActivity::class.java)
            intent.putExtra("article_id", articleId)
            startActivity(intent)
        })
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        // Resetting to 1 before loading makes onSuccess clear the adapter, so returning to the
        // screen replaces the list instead of appending a duplicate first page.
        mPageIndex = 1
        loadComments(articleId)

    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        // The WebView was added to layout_content by hand, so its child views are removed and
        // destroy releases its resources when the Activity ends.
        if (mWebView != null) {
            mWebView!!.removeAllViews()
            mWebView!!.destroy()
        }
    }

    private fun initWebview() {
        //设置布局参数
        var p = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)

        // Built with the application context rather than this Activity, then inserted into
        // layout_content with full width and wrap-content height.
        var mWebView = WebView(applicationContext)
        // The local variable shadows the field; storing it here lets showArticle and onDestroy
        // reach the same instance.
        this.mWebView = mWebView
        mWebView!!.layoutParams = p;
        (findViewById<LinearLayout>(R.id.layout_content)).addView(mWebView)
        var settings: WebSettings = mWebView!!.settings
        //设置WebView是否支持缩放
        settings.setSupportZoom(true)
        //设置此属性，可任意比例缩放。大视图模式
        settings.setLoadWithOverviewMode(true)
        //和setLoadWithOverviewMode(true)一起用会自动适应屏幕
        settings.setUseWideViewPort(true)

        //设置默认编码
        settings.setDefaultTextEncodingName("utf-8")
        //是否自动加载图片
        settings.setLoadsImagesAutomatically(true)
        // setMixedContentMode exists only from API 21; this mode lets a secure page load
        // plain-HTTP resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)
        }

        mWebView?.webChromeClient = webChromeClient
        mWebView?.webViewClient = webViewClient
        // getDimension returns pixels, truncated to an Int, which becomes the WebView's default
        // font size.
        mWebView?.settings?.setDefaultFontSize(resources.getDimension(R.dimen.webview_fontSize).toInt())
    }

    private fun showArticle(detail: ArticleDetailInfo) {
        (findViewById<TextView>(R.id.tv_title)).text = detail.article_title
        (findViewById<TextView>(R.id.tv_source)).text = detail.article_source
        (findViewById<TextView>(R.id.tv_time)).text = detail.dt_create.split(" ")[0]

        var data: String = detail.article_content
        // A fixed inline style is prepended to the body after formatHtml resizes its images; a
        // null base URL means relative links resolve against about:blank.
        mWebView!!.loadDataWithBaseURL(null, "<style>* {line-height:80px;word-wrap:\u00a0break-word;-webkit-text-size-adjust:\u00a0none;}p {color:#333333;text-align:justify;}</style>" + formatHtml(data), "text/html", "utf-8", null);


        //收藏
        if (("1").equals(detail.is_collection)) {
            (findViewById<ImageView>(R.id.iv_save)).setImageResource(R.drawable.ic_article_save_checked)
        } else {
            (findViewById<ImageView>(R.id.iv_save)).setImageResource(R.drawable.ic_article_save_unchecked)
        }
        (findViewById<ImageView>(R.id.iv_save)).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {

                var param: HashMap<String, Any>;
                // The event name depends on the current state: collected articles log the cancel
                // event, others log the save event.
                if (("1").equals(detail.is_collection)) {
                    param = HashMap<String, Any>()
                    param.put("_event", "article_detail_clk_save_cancle")
                    param.put("pageName", "page_article_detail")
                    param.put("title_name", "文章详情页")
                    param.put("eltext", "取消收藏")
                    AnalyticsTracker.trackEventWithParams(this@ArticleDetailActivity, "article_detail_clk", param)
                } else {

                    param = HashMap<String, Any>()
                    param.put("_event", "article_detail_clk_save")
                    param.put("pageName", "page_article_detail")
                    param.put("title_name", "文章详情页")
                    param.put("eltext", "收藏")
                    AnalyticsTracker.trackEventWithParams(this@ArticleDetailActivity, "article_detail_clk", param)

                }

            }
        })


        //标签
        if (detail.article_keywords != null && detail.article_keywords.size > 0) {
            for (tag in detail.article_keywords) {

                var layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        DisplayUtils.dp2px(this, 30f))
                layoutParams.setMargins(DisplayUtils.dp2px(this, 10f), 0, DisplayUtils.dp2px(this, 10f), 0)
                var tv = TextView(this)
                tv.setPadding(DisplayUtils.dp2px(this, 15f), 0, DisplayUtils.dp2px(this, 15f), 0)

                tv.setTextColor(getResources().getColor(R.color.text_grey))
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                tv.setText(tag)
                tv.setGravity(Gravity.CENTER_VERTICAL)
                tv.setLines(1)
                tv.setBackgroundResource(R.color.bg_common)
                (findViewById<FlowLayout>(R.id.flowlayout)).addView(tv, layoutParams)
            }
            (findViewById<FlowLayout>(R.id.flowlayout)).relayoutToCompress()
        }

        //文章推荐
        if (detail.recommed_lists != null && detail.recommed_lists.size > 0) {
            val mLayoutManager = LinearLayoutManager(this,
                    LinearLayoutManager.VERTICAL, false)
            (findViewById<RecyclerView>(R.id.rv_article)).layoutManager = mLayoutManager
            var articleAd = RecommendArticleAdapter(this)
            (findViewById<RecyclerView>(R.id.rv_article)).adapter = articleAd
            articleAd.addItems(detail.recommed_lists)
        } else {
            (findViewById<LinearLayout>(R.id.layout_recommend)).visibility = View.GONE
        }


    }

    internal var webViewClient: WebViewClient = object : WebViewClient() {

        // handleSpecialUrl runs first and takes every URL not starting with http or ftp, so the
        // mailto, geo, tel and sms branches only run when it returns false; e.g. for "tel:123"
        // with no app to open it, handleSpecialUrl logs and returns false, then the tel branch
        // tries ACTION_VIEW again.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

            var result: Boolean
            if (handleSpecialUrl(view, url)) {
                result = true;
            } else if (url.startsWith("mailto:")) {
                val toInstActivity = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startSchemeActivity(toInstActivity)
                result = true
            } else if (url.startsWith("geo:")) {
                val toInstActivity = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startSchemeActivity(toInstActivity)
                result = true
            } else if (url.startsWith("tel:")) {
                val toInstActivity = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startSchemeActivity(toInstActivity)
                result = true
            } else if (url.startsWith("sms:")) {
                val toInstActivity = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startSchemeActivity(toInstActivity)
                result = true
            } else {
                // Web URLs fall through to the default handling, so the WebView loads them itself.
                result = super.shouldOverrideUrlLoading(view, url);
            }

            return result
        }

        // Any certificate error cancels the load, so the page is not shown over that connection.
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // 证书校验失败时不继续加载
            handler.cancel()
        }

        override fun onPageFinished(view: WebView, url: String) {
        }

        // A missing handler app only logs, so an unhandled scheme does not crash the screen.
        private fun startSchemeActivity(intent: Intent) {
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Log.e("TTTT", "ActivityNotFoundException: " + e.localizedMessage);
            }
        }

        // 非网页链接按 intent 协议交给其他应用打开
        private fun handleSpecialUrl(view: WebView, s1: String): Boolean {
            var z: Boolean;

            if (s1.startsWith("http") || s1.startsWith("https") || s1.startsWith("ftp")) {//是否为网址
                z = false
            } else {

                val intent: Intent
                try {
                    intent = Intent.parseUri(s1, Intent.URI_INTENT_SCHEME)
                } catch (e: URISyntaxException) {
                    Log.e("TTTT", "URISyntaxException: " + e.localizedMessage);
                    // Returning false on a malformed URI lets shouldOverrideUrlLoading try its
                    // scheme-specific branches or default handling.
                    return false
                }
                // Requiring BROWSABLE and clearing component and selector means the link can only
                // reach activities that accept browsable links, not an explicit component it
                // names.
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null

                try {
                    self().startActivity(intent)

                    z = true
                } catch (e: ActivityNotFoundException) {
                    Log.e("TTTT", "ActivityNotFoundException: " + e.localizedMessage);
                    z = false
                }

            }
            return z
        }

    }

    internal var webChromeClient: WebChromeClient = object : WebChromeClient() {
    }


    /**
     * Jsoup wraps the fragment in a full html, head and body document, and every img gets width
     * 100% and height auto so pictures scale to the WebView width; the serialized document is
     * logged at debug level and returned.
     */
    private fun formatHtml(s1: String) : String {
        var doc = org.jsoup.Jsoup.parse(s1);
        var imgs = doc.getElementsByTag("img")
        for (h1 in imgs) {
            h1.attr("width", "100%").attr("height", "auto");
        }
        Log.d("VACK", doc.toString())
        return doc.toString()
    }


    /**
     * Requests the page in mPageIndex with a page size of 10 for the given parent id, showing the
     * loading indicator and setting isLoading before subscribing.
     */
    private fun loadComments(parentId: String) {
        isLoading = true
        showLoading()
        val request = CommentRequest(this).apply {
            this.parent_id = parentId
            this.page = mPageIndex
            this.pageSize = 10
        }

        RubikApi.queryComments(request).toObservable().subscribe(object : BaseActivityObserver<ArticleCommentList>(this@ArticleDetailActivity) {

            override fun onStart() {
                super.onStart()
                isLoading = false
                dismissLoading()
            }

            override fun onSuccess(response: BaseResponse<ArticleCommentList>) {
                if (response.isSuccess) {

                    (findViewById<TextView>(R.id.tv_count)).text = "(已评论" + response.data.comment_count + "条)";

                    if (mCommentAdapter != null) {
                        // Page 1 replaces the list; later pages are appended to what is already
                        // shown.
                        if (mPageIndex == 1) {
                            mCommentAdapter.clear()
                        }
                        if (mCommentAdapter.dataCount == 0) {
                            mCommentAdapter.setShowEmpty(true)
                        }
                    }
                    // Only a full page of exactly 10 enables load-more, e.g. 7 comments mark the
                    // last page; when the total is a multiple of 10, load-more stays on until an
                    // empty page arrives.
                    if (response.data.comment_list.size == 10) {
                        mCommentAdapter.setLoadMoreEnabled(true)
                    } else {
                        mCommentAdapter.setLoadMoreEnabled(false)
                    }

                    mCommentAdapter.addItems(response.data.comment_list)
                }
            }
        })
    }
}
