/*
 * Runs SMS-code login: the user enters a phone number, asks for a code, then submits the phone and
 * a six-digit code. requestVerifyCode and login both check the phone with DisplayUtils before
 * building a request and subscribing a BaseActivityObserver to the RubikApi call. A successful
 * login passes the user to UserSession and runs and clears any action registered through
 * setPendingAction. It then opens a follow-up screen chosen by the response flags, closes this
 * page and posts HomeRefreshOnline to the event bus.
 */
package com.zensalia.rubik.activity

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.dalvavex.config.ServerSettings
import com.zensalia.rubik.R
import com.zensalia.rubik.login.LoginCallback
import com.zensalia.rubik.helper.EventBusHelper
import com.zensalia.rubik.helper.PermissionHelper
import com.zensalia.rubik.helper.UserSession
import com.zensalia.rubik.model.domain.DefaultPreference
import com.zensalia.rubik.model.domain.UserInfo
import com.zensalia.rubik.model.event.HomeRefreshOnline
import com.zensalia.rubik.net.NetUtils
import com.zensalia.rubik.net.RubikApi
import com.zensalia.rubik.net.observer.BaseActivityObserver
import com.zensalia.rubik.net.model.request.LoginRequest
import com.zensalia.rubik.net.model.request.VerifyCodeRequest
import com.zensalia.rubik.net.model.response.BaseResponse
import com.zensalia.rubik.utils.DisplayUtils
import kotlinx.android.synthetic.main.activity_login.*

/**
 * 描述：登录页面
 */
class LoginActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * Kept in the companion, so it outlives any single LoginActivity. It is cleared once it
         * has run after a successful login.
         */
        private var loginAction: LoginCallback? = null


        /**
         * Replaces any action already waiting, so only the latest one registered before a
         * successful login is run.
         */
        fun setPendingAction(action: LoginCallback) {
            loginAction = action
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_vcode -> requestVerifyCode()
            R.id.btn_next -> login()
            R.id.layout_deal -> {
                val intent = Intent(this@LoginActivity, WebActivity::class.java)
                intent.putExtra("TITLE", "用户注册协议")
                intent.putExtra("URL", ServerSettings.url("https://app.example/avatar_support_server/" +
                        "page/app/protocol/rubik-register.html"))
                startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        setupBackButton()
        setTitleText("登录")
        setListener()
    }

    private fun setListener() {
        btn_vcode.setOnClickListener(this)
        btn_next.setOnClickListener(this)
        layout_deal.setOnClickListener(this)
    }

    private fun checkSmsPermission() {
        val permissions = arrayOf(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS)
        // Asks for the SMS read and receive permissions with request code 427; the code is
        // requested here at once only when the helper returns false.
        if (!PermissionHelper.requestPermissions(this, permissions, 427)) {
            requestVerifyCode()
        }
    }

    /**
     * 请求获取验证码
     */
    private fun requestVerifyCode() {
        val phone = et_phone.text.toString()
        // An invalid number only shows a toast: the countdown does not start and no request is
        // sent.
        if (!DisplayUtils.isMobileNumber(phone)) {
            DisplayUtils.showToast(this, R.string.tip_invalid_phone)
        } else {
            // The countdown starts before the request goes out. A non-success server response
            // stops it, as does a network failure.
            startVerifyCountdown()

            val request = VerifyCodeRequest(this)
            request.sms_type = "0"
            request.user_login = phone
            RubikApi.sendSmsCode(request)
                    .toObservable().subscribe(object : BaseActivityObserver<Any>(this) {
                override fun onStart() {
                    dismissLoading()
                }

                override fun onSuccess(response: BaseResponse<Any>) {
                    if (!response.isSuccess) {
                        resetVerifyCodeButton()
                        showToast(response.msg)
                    }
                }

                override fun onFailure(e: Throwable) {
                    resetVerifyCodeButton()
                    showToastRes(NetUtils.getErrorHintRes(e))
                }
            })
        }
    }

    // Clears any earlier code and focuses the code field, then calls startCountDown(60) on the
    // button; resetVerifyCodeButton stops it when the request fails.
    fun startVerifyCountdown() {
        et_vcode.setText("")
        et_vcode.requestFocus()
        btn_vcode.startCountDown(60)
    }

    fun resetVerifyCodeButton() {
        btn_vcode.stopCountDown()
    }

    /**
     * 请求登陆
     */
    private fun login() {
        val phone = et_phone.text.toString()
        val code = et_vcode.text.toString()

        // The checks run in order: a bad phone number is reported first, and only then the code
        // length, which must be exactly 6 characters. For example, "12345" and "1234567" both get
        // the invalid-code toast.
        if (!DisplayUtils.isMobileNumber(phone)) {
            DisplayUtils.showToast(this, R.string.tip_invalid_phone)
        } else if (code.length != 6) {
            DisplayUtils.showToast(this, R.string.tip_invalid_verify_code)
        } else {
            val request = LoginRequest(this)
            request.user_login = phone
            request.verify_code = code
            request.client_id = DefaultPreference.getInstance(self()).clientID
            RubikApi.smsLogin(request)
                    .toObservable().subscribe(object : BaseActivityObserver<UserInfo>(this) {
                override fun onStart() {
                    dismissLoading()
                }

                override fun onSuccess(response: BaseResponse<UserInfo>) {
                    if (response.isSuccess) {

                        UserSession.onLoginSuccess(this@LoginActivity, response.data)

                        // The action is copied and the field cleared before it runs, so it runs at
                        // most once, and an action that the callback itself registers is kept for
                        // a later login.
                        val action = loginAction
                        loginAction = null
                        action?.onLoggedIn()
                        // When label_flag is "1", the channel screen opens and receives
                        // regist_money_flag. Otherwise a regist_money_flag of "2" opens
                        // RedPacketDialog directly, and any other value opens nothing extra.
                        if ("1" == response.data.label_flag) {
                            val intent = Intent(this@LoginActivity, LoginChannelAddActivity::class.java)
                            intent.putExtra("regist_money_flag",response.data.regist_money_flag)
                            startActivity(intent)
                        } else {
                            if ("2" == response.data.regist_money_flag) {
                                val intent = Intent(this@LoginActivity, RedPacketDialog::class.java)
                                startActivity(intent)
                            }
                        }
                        // This page closes after every successful login, with or without a
                        // follow-up screen, and the home refresh event is posted each time.
                        finish()
                        //通知首页刷新数据
                        EventBusHelper.post(HomeRefreshOnline())
                    } else {
                        // A non-success reply leaves the user on this page with the server's
                        // message, so the code can be entered again.
                        showToast(response.msg)
                    }
                }

                // The failure is mapped to a string resource by NetUtils.getErrorHintRes; unlike
                // in requestVerifyCode, no countdown needs stopping here.
                override fun onFailure(e: Throwable) {
                    showToastRes(NetUtils.getErrorHintRes(e))
                }
            })
        }
    }
}
