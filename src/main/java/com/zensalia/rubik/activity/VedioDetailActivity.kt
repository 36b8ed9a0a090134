/*
 * Shows a video article: it plays the video passed in the launching Intent, lists its comments and
 * offers sharing. onCreate reads every value from Intent extras and wires the click handlers.
 * onResume reloads comments from page 1, so returning from the add-comment screen refreshes the
 * list. onPause releases all players. Sharing opens a SocialShare dialog whose interceptor tracks
 * the chosen platform, adds a platform code to the link and shares through shareToPlatform itself.
 */
package com.zensalia.rubik.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.WindowManager
import android.widget.Toast

import cn.jzvd.JZVideoPlayer

import com.bumptech.glide.Glide
import com.zensalia.rubik.R
import com.zensalia.rubik.adapter.ArticleCommentAdapter
import com.zensalia.rubik.helper.AnalyticsTracker
import com.zensalia.rubik.model.domain.ArticleCommentList
import com.zensalia.rubik.net.RubikApi
import com.zensalia.rubik.net.observer.BaseActivityObserver
import com.zensalia.rubik.net.model.request.CommentRequest
import com.zensalia.rubik.net.model.response.BaseResponse
import com.umeng.analytics.MobclickAgent
import com.uubee.socialshare.ShareInterceptor
import com.uubee.socialshare.ShareListener
import com.uubee.socialshare.SharePlatform
import com.uubee.socialshare.SocialShare
import kotlinx.android.synthetic.main.activity_vedio_detail.*

/**
 * 视频详情页：播放视频、展示评论列表并支持分享
 */
class VedioDetailActivity : BaseActivity() {

    // Set true when loadComments starts a request and set false in the observer's onStart.
    private var isLoading = false
    private lateinit var commentAdapter: ArticleCommentAdapter
    // These values are filled from the extras play_url, play_img, article_id, article_title,
    // page_view and article_detail_url in onCreate; the empty defaults only last until then.
    private var videoUrl = ""
    private var videoImg = ""
    private var articleId = ""
    private var articleTitle = ""
    private var pageView = ""
    private var articleDetailUrl = ""
    // This is the 1-based comment page to request. onResume resets it to 1, which makes the
    // success handler clear the adapter before adding items.
    private var pageIndex = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vedio_detail)

        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older devices keep an opaque status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        videoUrl = intent.getStringExtra("play_url")
        videoImg = intent.getStringExtra("play_img")
        articleId = intent.getStringExtra("article_id")
        articleTitle = intent.getStringExtra("article_title")
        pageView = intent.getStringExtra("page_view")
        articleDetailUrl = intent.getStringExtra("article_detail_url")
        tv_title.text = articleTitle
        // For example, page_view "1200" is shown as "1200次播放".
        tv_play_count.text = pageView + "次播放"
        // Any exception from player setup or the cover image load is swallowed, so the title and
        // comments still appear.
        try {
            player_video.setUp(videoUrl, 0, "")
            Glide.with(this).load(videoImg).into(player_video.thumbImageView)
        } catch (e: Exception) {
        }
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_comment.layoutManager = layoutManager
        commentAdapter = ArticleCommentAdapter(this)
        rv_comment.adapter = commentAdapter

        iv_back.setOnClickListener { finish() }
        // The click logs an analytics event, then opens the comment editor for this article. The
        // new comment shows up through the reload in onResume.
        layout_comment.setOnClickListener {
            val properties = HashMap<String, Any>()
            properties["_event"] = "vedio_detail_clk_comment"
            properties["pageName"] = "page_vedio_detail"
            properties["title_name"] = "视频详情页"
            properties["eltext"] = "添加评论"
            AnalyticsTracker.trackEventWithParams(this, "vedio_detail_clk", properties)
            val intent = Intent(this, ArticleCommentAddActivity::class.java)
            intent.putExtra("article_id", articleId)
            startActivity(intent)
        }
        // The click logs an analytics event, then shares the title, a fixed slogan, the detail URL
        // and the cover image.
        iv_share.setOnClickListener {
            val properties = HashMap<String, Any>()
            properties["_event"] = "vedio_detail_clk_share"
            properties["pageName"] = "page_vedio_detail"
            properties["title_name"] = "视频详情页"
            properties["eltext"] = "点击分享"
            AnalyticsTracker.trackEventWithParams(this, "vedio_detail_clk", properties)
            shareContent(articleTitle, "阅你所想,赚你所需！", articleDetailUrl, videoImg)
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        // Starting again from page 1 on each resume replaces the list instead of appending, so
        // comments are not duplicated after coming back.
        pageIndex = 1
        loadComments(articleId)
    }

    override fun onBackPressed() {
        // The activity only closes when the player does not consume the back press.
        if (!JZVideoPlayer.backPress()) {
            super.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
        JZVideoPlayer.releaseAllVideos()
    }

    /**
     * 获取评论列表
     *
     * @param articledId 文章ID
     */
    private fun loadComments(articledId: String) {
        isLoading = true
        showLoading()
        var req = CommentRequest(this)
        req.parent_id = articledId
        req.page = pageIndex
        // This size of 10 must match the full-page check in the success handler.
        req.pageSize = 10
        RubikApi.queryComments(req).toObservable().subscribe(object : BaseActivityObserver<ArticleCommentList>(this) {
            override fun onSuccess(response: BaseResponse<ArticleCommentList>) {
                if (response.isSuccess) {
                    tv_count.text = "(已评论" + response.data.comment_count + "条)"
                    if (commentAdapter != null) {
                        // The first page replaces the current items; later pages are appended.
                        if (pageIndex == 1) {
                            commentAdapter.clear()
                        }
                        if (commentAdapter.dataCount == 0) {
                            commentAdapter.setShowEmpty(true)
                        }
                    }
                    // A full page of 10 enables load-more, while for example 7 items disables it.
                    // When the total is a multiple of 10, load-more stays on until an empty page
                    // arrives.
                    if (response.data.comment_list.size === 10) {
                        commentAdapter.setLoadMoreEnabled(true)
                    } else {
                        commentAdapter.setLoadMoreEnabled(false)
                    }
                    commentAdapter.addItems(response.data.comment_list)
                }
            }

            override fun onStart() {
                super.onStart()
                isLoading = false
                dismissLoading()
            }
        })
    }

    /**
     * 分享内容，包括回调监听与链接平台参数注入
     */
    fun shareContent(title: String, content: String, url: String, urlImage: String) {
        //主线层中初始化
        runOnUiThread {
            // The dialog is shown on the UI thread. The listener below is registered straight away
            // on the calling thread.
            SocialShare.showShareDialog(this@VedioDetailActivity, title, content, url, urlImage, object : ShareInterceptor {
                // For a non-null platform it tracks the choice, shares with the tagged URL and
                // returns true. For a null platform it tracks an empty value and returns false
                // without sharing.
                override fun shouldIntercept(sharedTitle: String?, sharedContent: String?, sharedUrl: String?, sharedUrlImage: String?, sharePlatform: SharePlatform?): Boolean {
                    // This is the analytics label, for example QQ gives "qq". Any other platform,
                    // or null, gives an empty string.
                    var platform = when (sharePlatform) {
                        SharePlatform.WECHAT -> "wechat"
                        SharePlatform.WXCIRCLE -> "wxcircle"
                        SharePlatform.QQ -> "qq"
                        SharePlatform.QZONE -> "qzone"
                        else -> ""
                    }
                    AnalyticsTracker.trackEventWithValue(this@VedioDetailActivity, "common_share", platform)

                    //链接注入分享平台
                    if (sharePlatform == null) return false
                    // It reuses the title, content and image passed to shareContent, not the
                    // shared* arguments, and only the URL differs.
                    SocialShare.shareToPlatform(this@VedioDetailActivity, title, content, appendPlatformParam(url, sharePlatform), urlImage, sharePlatform)

                    return true
                }
            })
        }
        // Only success gives user feedback; failure and cancel are silent.
        SocialShare.setShareListener(object : ShareListener {
            override fun onShareSuccess(sharePlatform: SharePlatform) {
                Toast.makeText(this@VedioDetailActivity, "分享成功", Toast.LENGTH_SHORT).show()
            }

            override fun onShareFailure(sharePlatform: SharePlatform) {

            }

            override fun onShareCancel(sharePlatform: SharePlatform) {

            }

        })
    }

    // It appends a platform code: WECHAT 1, WXCIRCLE 2, QQ 3, QZONE 4, anything else 0. It uses
    // "&" when the URL already has "?". For example, "a?x=1" with QQ gives "a?x=1&platform=3", and
    // "a" with WECHAT gives "a?platform=1".
    private fun appendPlatformParam(url: String, sharePlatform: SharePlatform): String {
        val sb = StringBuffer(url)
        sb.append(if (url.contains("?")) "&" else "?")
        sb.append("platform=")
        when (sharePlatform) {
            SharePlatform.WECHAT -> sb.append("1")
            SharePlatform.WXCIRCLE -> sb.append("2")
            SharePlatform.QQ -> sb.append("3")
            SharePlatform.QZONE -> sb.append("4")
            else -> sb.append("0")
        }

        return sb.toString()
    }
}
