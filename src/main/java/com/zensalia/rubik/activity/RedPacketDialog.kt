/*
 * Shows a closed packet with an open button and, after a successful request, swaps it for a result
 * panel that shows the amount. Both the close icon and the result's button simply finish the
 * screen, and touches outside the dialog area do not close it.
 */
package com.zensalia.rubik.activity

import android.os.Bundle
import android.view.View
import com.umeng.analytics.MobclickAgent
import com.zensalia.rubik.R
import com.zensalia.rubik.helper.UserSession
import com.zensalia.rubik.model.domain.RedpacketBack
import com.zensalia.rubik.net.NetUtils
import com.zensalia.rubik.net.RubikApi
import com.zensalia.rubik.net.model.request.TokenOnlyRequest
import com.zensalia.rubik.net.model.response.BaseResponse
import com.zensalia.rubik.net.observer.BaseActivityObserver
import kotlinx.android.synthetic.main.activity_red_packet.*

/**
 * The new user's red packet, shown as a dialog-styled screen after the first login: "open" asks
 * the server for it (9121) and shows the amount credited; close leaves without opening.
 */
class RedPacketDialog : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_red_packet)
        setFinishOnTouchOutside(false)
        iv_close.setOnClickListener { finish() }
        btn_ok.setOnClickListener { finish() }
        btn_open.setOnClickListener { openRedPacket() }
    }

    private fun openRedPacket() {
        val user = UserSession.getUserInfo(this)
        val request = TokenOnlyRequest(this)
        request.user_login = user.user_login
        request.oid_userno = user.oid_userno
        request.token = user.token
        btn_open.isEnabled = false
        showLoading()
        RubikApi.getRegistRedPacket(request).toObservable()
                .subscribe(object : BaseActivityObserver<RedpacketBack>(this) {
                    override fun onStart() {
                        super.onStart()
                        dismissLoading()
                        btn_open.isEnabled = true
                    }

                    override fun onSuccess(response: BaseResponse<RedpacketBack>) {
                        if (response.isSuccess) {
                            // red_packet_num is shown as the server sent it, with no formatting.
                            tv_money.text = response.data.red_packet_num
                            // Hiding the packet panel and showing the result panel puts the open
                            // button out of reach once a packet has been opened.
                            layout_packet.visibility = View.GONE
                            layout_result.visibility = View.VISIBLE
                        } else {
                            // After an unsuccessful response the packet stays closed and the
                            // button is enabled again in onStart, so the user can tap open once
                            // more.
                            showToast(response.msg)
                        }
                    }

                    override fun onFailure(e: Throwable) {
                        showToastRes(NetUtils.getErrorHintRes(e))
                    }
                })
    }

    override fun onResume() {
        // Analytics session tracking, paired with onPause.
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
