/*
 * Hosts an article web page and adds sharing, font-size settings, saving, read tracing and comment
 * posting around it. Each onResume calls getArticleData, which replaces info and the share fields
 * from the server; it then chains getArticleCollection, which stores is_collection and redraws the
 * save icon through showArticle. The page calls back through the JavascriptInterface methods:
 * changeShare swaps in another article and reloads its detail, traceTask reports a read,
 * getDelayTime supplies a wait value and addComment posts a comment. The activity is registered
 * with EventBus from onCreate until onDestroy, which lets wxshareCallBack receive WXShareEvent.
 */
package com.zensalia.rubik.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.PopupWindow
import android.widget.TextView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import com.zensalia.rubik.R
import com.zensalia.rubik.dialog.ArticleCommentDailog
import com.zensalia.rubik.dialog.ArticleSettingsDialog
import com.zensalia.rubik.helper.AnalyticsTracker
import com.zensalia.rubik.helper.ChannelUtil
import com.zensalia.rubik.helper.EventBusHelper
import com.zensalia.rubik.helper.UserSession
import com.zensalia.rubik.model.cache.UserDataCache
import com.zensalia.rubik.model.domain.ArticleAdInfo
import com.zensalia.rubik.model.domain.ArticleCollectionStatus
import com.zensalia.rubik.model.domain.TaskBackInfo
import com.zensalia.rubik.model.event.WXShareEvent
import com.zensalia.rubik.net.RubikApi
import com.zensalia.rubik.net.model.request.ArticleDetailRequest
import com.zensalia.rubik.net.model.request.CommentAddRequest
import com.zensalia.rubik.net.model.request.TraceRequest
import com.zensalia.rubik.net.model.response.BaseResponse
import com.zensalia.rubik.net.observer.BaseActivityObserver
import com.zensalia.rubik.utils.DisplayUtils
import com.uubee.socialshare.ShareInterceptor
import com.uubee.socialshare.ShareListener
import com.uubee.socialshare.SharePlatform
import com.uubee.socialshare.SocialShare
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_web_for_article.*
import org.greenrobot.eventbus.Subscribe

/**
 * Uses webView, iv_share, iv_settings, iv_save and tv_close from the activity_web_for_article
 * layout through the synthetic import, and overrides back() from WebForArticleActivity.
 */
class WebWithShareActivity : WebForArticleActivity() {

    private var commentDialog: ArticleCommentDailog? = null
    /**
     * Built on the first settings tap and reused on later taps, so its listener is attached only
     * once.
     */
    private var settingsDialog: ArticleSettingsDialog? = null
    /**
     * Set once in onCreate, so the reported read time covers the whole stay, including time spent
     * paused, and not each resume.
     */
    private var startTimeMillis: Long = 0
    /**
     * Only set in back(); for example, start 1000 and end 61000 give a readDuration of 60000 ms.
     */
    private var endTimeMillis: Long = 0
    private var isTraceHistory: Boolean = false
    private var scrollCount: Int = 0
    /**
     * Makes the first-hint check in onWindowFocusChanged run once per activity instance, not on
     * every focus change.
     */
    private var isShowPop: Boolean = false
    /**
     * Starts at 20 and is replaced by the cached watch_time whenever getDelayTime finds a task
     * config.
     */
    private var delayTime: Long = 20
    /**
     * Starts as an empty ArticleAdInfo, is set from the getArticleDetail response, and is reset to
     * an empty one when that call fails. Share, save, trace and back() all read from it.
     */
    private var info: ArticleAdInfo = ArticleAdInfo()

    /**
     * The article the activity was opened for; onResume loads it while the web view has no
     * history.
     */
    private var intent_article_id: String = ""
    /**
     * Set by changeShare when the page moves to another article; onResume reloads it while the web
     * view can go back.
     */
    private var article_id: String = ""
    private var shareTitle: String = ""
    private var shareURL: String = ""
    private var shareIMG: String = ""
    private var shareContent: String = ""
    /**
     * Only "1" counts as saved; the empty start value and any other string are treated as not
     * saved.
     */
    private var is_collection: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EventBusHelper.registerIfNeeded(this)

        // Taken here rather than in onResume, so returning from LoginActivity does not restart the
        // read timer.
        startTimeMillis = System.currentTimeMillis()

        iv_share.visibility = View.VISIBLE

        intent_article_id = intent.getStringExtra("article_id")

        // Reads the share fields at click time, so it shares whichever article detail or
        // changeShare call ran last.
        iv_share.setOnClickListener { shareOnly(shareTitle, shareContent, shareURL, shareIMG) }

        iv_settings.setOnClickListener {
            if (settingsDialog == null) {
                val textSize = UserDataCache.getInstance(this@WebWithShareActivity).getFontSize()
                // The font size is cached as a string; if nothing is cached, 2 (middle) is used,
                // and a cached "3" becomes 3.
                val size = if (textSize != null) textSize.toInt() else 2
                settingsDialog = ArticleSettingsDialog(this@WebWithShareActivity, size)
                settingsDialog!!.setOnTextSizeSelectedListener(object : ArticleSettingsDialog.OnTextSizeSelectedListener {
                    // Caches the choice before calling the page script; values other than 1, 2 or
                    // 3 are stored but trigger no script call.
                    override fun onTextSizeSelected(size: Int) {
                        UserDataCache.getInstance(this@WebWithShareActivity).putFontSize(size.toString())
                        when {
                            size == 1 -> webView.loadUrl("javascript:font_size_small()")
                            size == 2 -> webView.loadUrl("javascript:font_size_middle()")
                            size == 3 -> webView.loadUrl("javascript:font_size_big()")
                        }
                    }
                })
            }
            settingsDialog!!.show()
        }

        // Works as a toggle: "1" sends a cancel, anything else sends a save. The icon and
        // is_collection change only after saveArticle gets a successful reply.
        iv_save.setOnClickListener {

            if (UserSession.getUserInfo(this@WebWithShareActivity).has_login) {
                if ("1" == is_collection) {
                    val map = HashMap<String, Any>()
                    map.put("_event", "article_detail_clk_save_cancle")
                    map.put("pageName", "page_article_detail")
                    map.put("title_name", "文章详情页")
                    map.put("eltext", "取消收藏")
                    AnalyticsTracker.trackEventWithParams(this@WebWithShareActivity, "article_detail_clk", map)
                    saveArticle("0", info.article_tag)
                } else {
                    val map = HashMap<String, Any>()
                    map.put("_event", "article_detail_clk_save")
                    map.put("pageName", "page_article_detail")
                    map.put("title_name", "文章详情页")
                    map.put("eltext", "收藏")
                    AnalyticsTracker.trackEventWithParams(this@WebWithShareActivity, "article_detail_clk", map)
                    saveArticle("1", info.article_tag)

                }
            } else {
                // Users who are not logged in are sent to LoginActivity; onResume then reloads the
                // detail with the new session.
                showToast("请您先登录后再收藏！")
                startActivity(Intent(this@WebWithShareActivity, LoginActivity::class.java))

            }
        }

        tv_close.setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()

        // A web view that can go back is showing an article reached through changeShare, so that
        // id is used instead of the intent's.
        if (webView.canGoBack()) {
            getArticleData(article_id)
        } else {
            getArticleData(intent_article_id)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBusHelper.unregisterIfNeeded(this)
    }

    /**
     * Reports the read and finishes only when goBackInWebView returns false. Otherwise the web
     * view has already stepped back and the page's backShare() script is called.
     */
    override fun back() {
        if (goBackInWebView().not()) {
            endTimeMillis = System.currentTimeMillis()
            val readDuration = endTimeMillis - startTimeMillis
            // readDuration is in milliseconds; the trailing empty string fills the last parameter
            // of traceArticleView.
            AnalyticsTracker.traceArticleView(this, info.article_id, info.article_source,
                    info.article_tag, info.recoid, readDuration, info.channel_id, info.item_type, "")

            finish()
        } else {
            webView.loadUrl("javascript:backShare()")
        }
    }

    /**
     * Called from page script, so it runs on the WebView bridge thread rather than the UI thread.
     * The share fields take the page's values at once and are overwritten again if getArticleData
     * succeeds.
     */
    @JavascriptInterface
    fun changeShare(art_id: String, title: String, url: String, imgurl: String, funcName: String) {
        shareTitle = title
        shareURL = url
        shareContent = "阅你所想,赚你所需！"
        shareIMG = imgurl
        article_id = art_id

        getArticleData(art_id)
    }

    @JavascriptInterface
    fun getDelayTime(): Long {
        val userInfo = UserDataCache.getInstance(this).getTaskConfig()
        if (null != userInfo) {
            delayTime = userInfo.watch_time.toLong()
        }
        return delayTime
    }

    @JavascriptInterface
    fun traceTask() {
        val userInfo = UserSession.getUserInfo(this)
        val traceRequest = TraceRequest(this)
        if (userInfo.has_login) {
            traceRequest.oid_userno = userInfo.oid_userno
            traceRequest.token = userInfo.token
            traceRequest.add_type = "2"
            traceRequest.article_id = info.article_id
            traceRequest.article_source = info.article_source
            traceRequest.article_tag = info.article_tag
            traceRequest.ac = "1"
            traceRequest.recoid = info.recoid
            traceRequest.duration = 0L
            traceRequest.cid = info.channel_id
            traceRequest.item_type = info.item_type
            traceRequest.content = ""

            // 发送阅读记录
            RubikApi.addLookRecord(traceRequest)
                    .toObservable()
                    .subscribe(object : BaseActivityObserver<TaskBackInfo>(this) {
                        override fun onSuccess(response: BaseResponse<TaskBackInfo>) {
                            if (response.isSuccess) {
                                // The null check comes first so that a missing alert_flag does not
                                // show the coin popup; only "1" shows it.
                                if (response.data.alert_flag != null && "1" == response.data.alert_flag) {
                                    val task_desc = response.data.task_desc
                                    val gold_num = response.data.gold_num
                                    showCoinDialog(task_desc, gold_num)
                                }
                            }
                        }
                    })
        }
    }

    /**
     * Shows the share dialog on the UI thread and then installs a listener for the share outcome.
     */
    fun shareOnly(title: String, content: String, url: String, urlImage: String) {
        runOnUiThread {
            SocialShare.showShareDialog(
                    this, title, content, url, urlImage, object : ShareInterceptor {
                // Logs share_article with the platform name ("" when it is unknown or null). For a
                // known platform it shares the outer title, content and image itself with a
                // platform-tagged URL and returns true. A null platform returns false and leaves
                // handling to the dialog.
                override fun shouldIntercept(dialogTitle: String?, dialogContent: String?, dialogUrl: String?, dialogImageUrl: String?, platform: SharePlatform?): Boolean {
                    val p = when (platform) {
                        SharePlatform.WECHAT -> "wechat"
                        SharePlatform.WXCIRCLE -> "wxcircle"
                        SharePlatform.QQ -> "qq"
                        SharePlatform.QZONE -> "qzone"
                        else -> ""
                    }
                    val channelName = ChannelUtil.getChannel(this@WebWithShareActivity)
                    val map = HashMap<String, Any>()
                    map.put("eltext", "分享文章")
                    map.put("value", p)
                    map.put("channel_name", channelName)
                    //事件埋点
                    AnalyticsTracker.trackEventWithParams(this@WebWithShareActivity, "share_article", map)

                    if (platform == null) return false
                    SocialShare.shareToPlatform(
                            this@WebWithShareActivity, title, content, urlAddPlatform(url, platform), urlImage, platform)
                    return true
                }
            })


        }
        // Only success is acted on: it shows a toast and credits the share through
        // shareArticleTask. Cancel and failure are ignored.
        SocialShare.setShareListener(object : ShareListener {

            override fun onShareCancel(sharePlatform: SharePlatform) {
            }

            override fun onShareSuccess(sharePlatform: SharePlatform) {

                showToast("分享成功！")

                AnalyticsTracker.shareArticleTask(this@WebWithShareActivity, info.article_id)
            }

            override fun onShareFailure(sharePlatform: SharePlatform) {

            }
        })
    }

    /**
     * 追加平台参数
     *
     * @param url
     * @param platform
     */
    private fun urlAddPlatform(url: String, platform: SharePlatform): String {

        var myUrl = url

        val urlBuffer = StringBuffer(myUrl)
        urlBuffer.append(if (myUrl.contains("?")) "&" else "?")
        urlBuffer.append("platform=")

        when (platform) {
            SharePlatform.WECHAT -> urlBuffer.append("1")
            SharePlatform.WXCIRCLE -> urlBuffer.append("2")
            SharePlatform.QQ -> urlBuffer.append("3")
            SharePlatform.QZONE -> urlBuffer.append("4")
            else -> urlBuffer.append("0")
        }

        myUrl = urlBuffer.toString()
        return myUrl
    }

    /**
     * WeChat share results arrive as a WXShareEvent through EventBus and are credited the same way
     * as a ShareListener success.
     */
    @Subscribe
    fun wxshareCallBack(event: WXShareEvent) {
        AnalyticsTracker.shareArticleTask(this, info.article_id)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // The hint is shown only when cached online data exists and its isShareWindow flag is
        // still false. Writing the flag back with putOnline keeps the hint from showing again in
        // later activities that read that cache.
        if (!isShowPop) {

            val online = UserDataCache.getInstance(this).getOnline()

            if (online != null) {
                if (!online.isShareWindow) {
                    showPopUpWindow()
                    online.isShareWindow = true
                    UserDataCache.getInstance(this).putOnline(online)
                }
            }
            // Set even when no online data is cached, so the check does not repeat on later focus
            // changes.
            isShowPop = true
        }
    }

    private fun showPopUpWindow() {
        // Shows a focusable hint popup 10 dp below the share button. A 2-second timer on the main
        // thread dismisses it.
        val contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_article_popupwindow, null, false)
        val popupWindow = PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true)
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.showAsDropDown(iv_share, 0, DisplayUtils.dp2px(this, 10f))

        Observable.timer(2, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable) {
                        // The timer subscription is handed to addDisposable.
                        addDisposable(d)
                    }

                    override fun onNext(aLong: Long) {
                        popupWindow.dismiss()
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }
                })

    }

    fun showCoinDialog(task_desc: String, gold_num: String) {
        // Fills a centred popup with the task text and coin count; it is not focusable and not
        // touchable, so it takes no input. It is dismissed after 2 seconds.
        val contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_coin_show, null, false)
        val tv_task_name = contentView.findViewById(R.id.tv_task_desc) as TextView
        val tv_task_coin = contentView.findViewById(R.id.tv_task_coin) as TextView
        tv_task_name.text = task_desc
        tv_task_coin.text = gold_num
        val popupWindow = PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false)
        popupWindow.isOutsideTouchable = false
        popupWindow.isTouchable = false
        popupWindow.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
        Observable.timer(2, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(aLong: Long) {
                        popupWindow.dismiss()
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }
                })
    }

    /**
     * Reads info.article_id, so it has to run after getArticleData has stored the detail. A failed
     * reply leaves is_collection and the icon as they were.
     */
    private fun getArticleCollection() {
        val userInfo = UserSession.getUserInfo(this)
        val detailRequest = ArticleDetailRequest(this)
        if (userInfo.has_login) {
            detailRequest.oid_userno = userInfo.oid_userno
            detailRequest.token = userInfo.token
        }
        detailRequest.article_id = info.article_id
        RubikApi.getCollectionStatus(detailRequest).toObservable().subscribe(object : BaseActivityObserver<ArticleCollectionStatus>(this) {
            override fun onSuccess(response: BaseResponse<ArticleCollectionStatus>) {
                if (response.isSuccess) {
                    is_collection = response.data.is_collection
                    showArticle()

                }
            }
        })
    }

    /**
     * 加载文章详情
     */
    private fun getArticleData(article_id: String) {

        val userInfo = UserSession.getUserInfo(this)
        val detailRequest = ArticleDetailRequest(this)
        if (userInfo.has_login) {
            detailRequest.oid_userno = userInfo.oid_userno
            detailRequest.token = userInfo.token
        }
        detailRequest.article_id = article_id
        RubikApi.getArticleDetail(detailRequest).toObservable().subscribe(object : BaseActivityObserver<ArticleAdInfo>(this) {
            override fun onStart() {
                super.onStart()
            }

            override fun onSuccess(response: BaseResponse<ArticleAdInfo>) {
                if (response.isSuccess) {
                    info = response.data
                    shareTitle = info.article_title
                    shareURL = info.share_url
                    shareContent = "阅你所想,赚你所需！"
                    // Uses the first image of the article as the share image, or a fixed default
                    // image when the list is empty.
                    if (info.img_lists.size > 0) {
                        shareIMG = info.img_lists[0].url
                    } else {
                        shareIMG = "https://cdn.example/avatar_appserver/cps/getPic.htm?fName=20180202153934696930613.png"
                    }
                    // Chained here so that the collection status always matches the info that was
                    // just stored.
                    getArticleCollection()
                } else {
                    // This resets info to an empty ArticleAdInfo for later reads.
                    info = ArticleAdInfo()
                    showToast(response.msg)
                }
            }
        })
    }

    private fun showArticle() {
        if ("1" == is_collection) {
            iv_save.setImageResource(R.drawable.ic_article_save_checked)
        } else {
            iv_save.setImageResource(R.drawable.ic_article_save_unchecked)
        }
    }

    /**
     * isCollect "0" becomes add_type "3" (cancel); any other value becomes "1" (save). The
     * article_tag is passed in separately, but the id and source come from info.
     */
    fun saveArticle(isCollect: String, article_tag: String?) {
        val userInfo = UserSession.getUserInfo(this)
        val request = TraceRequest(this)
        request.oid_userno = userInfo.oid_userno
        request.token = userInfo.token
        if ("0" == isCollect) {
            request.add_type = "3"
        } else {
            request.add_type = "1"
        }
        request.article_id = info.article_id
        request.article_source = info.article_source
        request.article_tag = article_tag
        RubikApi.addLookRecord(request)
                .toObservable()
                .subscribe(object : BaseActivityObserver<TaskBackInfo>(this) {
                    override fun onSuccess(response: BaseResponse<TaskBackInfo>) {
                        if (response.isSuccess) {
                            // State and icon follow the requested action only after the server
                            // reports success; a failure shows a toast and leaves the toggle
                            // unchanged.
                            if ("0" == isCollect) {
                                is_collection = "0"
                                showToast("取消收藏！")
                                iv_save.setImageResource(R.drawable.ic_article_save_unchecked)
                            } else {
                                is_collection = "1"
                                showToast("收藏成功！")
                                iv_save.setImageResource(R.drawable.ic_article_save_checked)
                            }

                        } else {
                            showToast("收藏失败！")
                        }

                    }
                })
    }


    @JavascriptInterface
    fun addComment(parent_id: String, comment_content: String) {
        val userInfo = UserSession.getUserInfo(this)
        if (userInfo.has_login) {
            val commentAddRequest = CommentAddRequest(this)
            commentAddRequest.oid_userno = userInfo.oid_userno
            commentAddRequest.token = userInfo.token
            commentAddRequest.parent_id = parent_id
            commentAddRequest.comment_content = comment_content

            //请求评论接口
            RubikApi.addComment(commentAddRequest).toObservable().subscribe(object : BaseActivityObserver<Any>(this) {
                override fun onSuccess(response: BaseResponse<Any>) {
                    if (response.isSuccess) {
                        showToast("评论成功！")
                        // After success, the page's initComment() script is called so the page can
                        // refresh its comments.
                        webView.loadUrl("javascript:initComment()")
                    } else {
                        showToast(response.msg)
                    }
                }
            })

        } else {
            // 未登录，进入登录
            startActivity(Intent(this, LoginActivity::class.java))
        }
    }

    companion object {


        val INFO = "INFO"
    }

}
