/*
 * Lets a logged-in user post a comment on an article. The article id arrives as the intent extra
 * "article_id" and the text comes from the opinion field; the submit button hands both to
 * addComment. addComment reads the saved user session and sends a CommentAddRequest through
 * RubikApi, or opens the login page when no one is logged in.
 */
package com.zensalia.rubik.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import com.zensalia.rubik.R
import com.zensalia.rubik.helper.UserSession
import com.zensalia.rubik.net.RubikApi
import com.zensalia.rubik.net.observer.BaseActivityObserver
import com.zensalia.rubik.net.model.request.CommentAddRequest
import com.zensalia.rubik.net.model.response.BaseResponse
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_opinion.*

/**
 * 描述：文章评论的发表页面
 */
class ArticleCommentAddActivity : BaseActivity() {
    // Set in onCreate before the click listener is attached, then sent by addComment as the
    // comment's parent_id.
    private var articleId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_opinion)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        setupBackButton()
        setTitleText("添加评论")
        tv_des.text = "请填写您的评论内容哦～"
        articleId = intent.getStringExtra("article_id")

        btn_login.setOnClickListener {
            val content = et_opinion.text.toString()
            // Only exactly empty text is rejected; input made only of spaces still goes to
            // addComment.
            if ("" == content) {
                showToast("评论不能为空哦~")
            } else {
                addComment(articleId, content)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    fun addComment(parent_id:String,comment_content:String){
        val userInfo = UserSession.getUserInfo(this)
        // Without a login the text is neither sent nor kept: LoginActivity opens on top and this
        // page stays, so the user can press the button again after logging in.
        if (userInfo.has_login) {
            val request = CommentAddRequest(this)
            request.oid_userno = userInfo.oid_userno
            request.token = userInfo.token
            request.parent_id = parent_id
            request.comment_content = comment_content
            RubikApi.addComment(request).toObservable().subscribe(object : BaseActivityObserver<Any>(this) {
                override fun onSuccess(response: BaseResponse<Any>) {
                    // A success reply closes the page after a toast; any other reply keeps the
                    // page open with the server's message, so the text can be resent.
                    if (response.isSuccess) {
                        showToast("评论成功！")
                        finish()
                    } else {
                        showToast(response.msg)
                    }
                }
            })
        } else {
            startActivity(Intent(this@ArticleCommentAddActivity, LoginActivity::class.java))
        }
    }
}
