/*
 * Adds a bank card for the logged-in user. onCreate decides whether the holder's name and ID
 * arrive from the extras or are typed, and stores the encrypted forms in two fields. The bind
 * button runs bindCard, which reads those fields. bindCard checks the three inputs, builds the
 * request from the stored session user and sends it. A successful answer closes the screen; a
 * refused one shows the server's message and keeps the form open.
 */
package com.zensalia.rubik.activity

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import com.umeng.analytics.MobclickAgent
import com.zensalia.rubik.R
import com.zensalia.rubik.helper.UserSession
import com.zensalia.rubik.net.NetUtils
import com.zensalia.rubik.net.RubikApi
import com.zensalia.rubik.net.model.request.BankCardAddRequest
import com.zensalia.rubik.net.model.response.BaseResponse
import com.zensalia.rubik.net.observer.BaseActivityObserver
import kotlinx.android.synthetic.main.activity_bind_bankcard.*

/**
 * Adds a bank card for withdrawals (9010): holder's name, ID card number and card number.
 * Started with the name and ID of the cards already bound (extras user_name, id_card and their
 * *_encrypt forms), these are shown as given and the encrypted forms are sent; otherwise the user
 * types them.
 */
class BindBankcardActivity : BaseActivity() {

    // Both fields are non-null only when both encrypted extras are non-empty, and bindCard then
    // sends them instead of the typed text.
    private var userNameEncrypt: String? = null
    private var idCardEncrypt: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_bankcard)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        setupBackButton()
        setTitleText("添加银行卡")

        userNameEncrypt = intent.getStringExtra("user_name_encrypt")
        idCardEncrypt = intent.getStringExtra("id_card_encrypt")
        // If only one encrypted form arrives, both are cleared, so the name and the ID are always
        // sent together either typed or encrypted, never mixed.
        if (!TextUtils.isEmpty(userNameEncrypt) && !TextUtils.isEmpty(idCardEncrypt)) {
            et_name.setText(intent.getStringExtra("user_name"))
            et_id_card.setText(intent.getStringExtra("id_card"))
            // The fields are locked so the name and ID on screen stay the ones whose encrypted
            // forms are sent.
            et_name.isEnabled = false
            et_id_card.isEnabled = false
        } else {
            userNameEncrypt = null
            idCardEncrypt = null
        }
        btn_bind.setOnClickListener { bindCard() }
    }

    private fun bindCard() {
        val name = et_name.text.toString().trim()
        val idCard = et_id_card.text.toString().trim()
        // Spaces are removed anywhere in the card number, so "6222 0000 1234" becomes
        // "622200001234"; the name and ID are only trimmed at their ends.
        val cardNo = et_card_no.text.toString().replace(" ", "")
        // The checks run name, ID card, then card number. The first empty one shows its toast and
        // returns before any request is built.
        if (TextUtils.isEmpty(name)) {
            showToast("请输入持卡人姓名")
            return
        }
        if (TextUtils.isEmpty(idCard)) {
            showToast("请输入身份证号")
            return
        }
        // The number's format is judged by the server, whose message is shown.
        if (TextUtils.isEmpty(cardNo)) {
            showToast("请输入银行卡号")
            return
        }
        val user = UserSession.getUserInfo(this)
        val request = BankCardAddRequest(this)
        request.user_login = user.user_login
        request.oid_userno = user.oid_userno
        request.token = user.token
        // The elvis operator picks the encrypted form whenever onCreate kept it, so locked fields
        // never send their displayed text.
        request.acct_name = userNameEncrypt ?: name
        request.id_no = idCardEncrypt ?: idCard
        request.bank_code = cardNo
        showLoading()
        RubikApi.addBankCard(request).toObservable()
                .subscribe(object : BaseActivityObserver<Any>(this) {
                    override fun onStart() {
                        super.onStart()
                        dismissLoading()
                    }

                    override fun onSuccess(response: BaseResponse<Any>) {
                        if (response.isSuccess) {
                            showToast("添加银行卡成功！")
                            // WithDrawActivity reloads the cards when it comes back.
                            finish()
                        } else {
                            // The screen stays open with the inputs kept, so the user can correct
                            // them and tap again.
                            showToast(response.msg)
                        }
                    }

                    override fun onFailure(e: Throwable) {
                        showToastRes(NetUtils.getErrorHintRes(e))
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // Paired with MobclickAgent.onPause below so the analytics library can time this page.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
