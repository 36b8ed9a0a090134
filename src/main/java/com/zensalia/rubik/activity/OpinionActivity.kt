/*
 * Lets a signed-in user type feedback and send it with their user number and token. Tapping
 * btn_login logs an analytics event. sendOpinion then checks the text, shows a loading state and
 * posts the request. Success toasts a thanks and closes the screen. A failed reply or an error
 * toasts a retry message and keeps the screen and the typed text.
 */
package com.zensalia.rubik.activity

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import com.zensalia.rubik.R
import com.zensalia.rubik.helper.AnalyticsTracker
import com.zensalia.rubik.helper.UserSession
import com.zensalia.rubik.model.domain.UserInfo
import com.zensalia.rubik.net.RubikApi
import com.zensalia.rubik.net.observer.BaseActivityObserver
import com.zensalia.rubik.net.model.request.OpinionRequest
import com.zensalia.rubik.net.model.response.BaseResponse
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_opinion.*

class OpinionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_opinion)
        if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        setupBackButton()
        setTitleText("意见反馈")

        btn_login.setOnClickListener{
            val map = HashMap<String, Any>()
            map["_event"] = "opinion_clk_save"
            map["pageName"] = "page_opinion"
            map["title_name"] = "意见反馈"
            map["eltext"] = "保存"
            // Logged under the shared id "opinion_clk_all", with _event naming the save click. It
            // is logged even when the text turns out to be empty.
            AnalyticsTracker.trackEventWithParams(this@OpinionActivity, "opinion_clk_all", map)

            sendOpinion()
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

    private fun sendOpinion(){
        val opinion = et_opinion.text.toString()
        // Only an exactly empty field is rejected. Text made only of spaces passes this check and
        // is sent.
        if("" !=opinion){
            showLoading()
            val requestBody:OpinionRequest = OpinionRequest(this)
            // The user number and token from the stored session identify the sender to the server.
            val user:UserInfo = UserSession.getUserInfo(this)
            requestBody.oid_userno = user.oid_userno
            requestBody.token = user.token
            requestBody.feedback_content = opinion
            RubikApi.feedBack(requestBody)
                    .toObservable().subscribe(object : BaseActivityObserver<Any>(this){
                        override fun onStart() {
                            super.onStart()
                            dismissLoading()
                        }
                        override fun onSuccess(response: BaseResponse<Any>?) {
                            // On an unsuccessful reply the screen stays open with the text kept,
                            // so the user can tap again.
                            if(response!!.isSuccess){
                                showToast("提交成功，非常感谢！")
                                finish()
                            }else{
                                showToast("提交失败，请稍后重试！")
                            }
                        }

                        // Request failures arrive here. The loading state is cleared and the same
                        // failure toast is shown as for an unsuccessful reply, leaving the screen
                        // open for a retry.
                        override fun onError(e: Throwable) {
                            super.onError(e)
                            dismissLoading()
                            showToast("提交失败，请稍后重试！")
                        }
                    })
        }else{
            showToast("请输入您的意见或问题")
        }

    }

}
