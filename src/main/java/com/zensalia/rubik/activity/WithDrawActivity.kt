/*
 * Lets the signed-in user choose a withdrawal amount and a bank card, then submit a withdrawal
 * request. The balance text and the fee arrive through the intent. onCreate loads the amount
 * options once into a three-column grid, while every onResume reloads the bank cards and selects
 * the first one by default. updateSubmitButton stores a chosen amount and switches the submit
 * button between a disabled low-balance state and an enabled state that shows the net payout.
 * Submitting needs both an amount and a card, and the screen closes on any server reply.
 */
package com.zensalia.rubik.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.view.WindowManager
import com.bumptech.glide.Glide
import com.zensalia.rubik.R
import com.zensalia.rubik.adapter.WithdrawAmtAdapter
import com.zensalia.rubik.dialog.BankcardDialog
import com.zensalia.rubik.helper.AnalyticsTracker
import com.zensalia.rubik.helper.UserSession
import com.zensalia.rubik.model.domain.BankCardInfo
import com.zensalia.rubik.model.domain.BankCardInfoList
import com.zensalia.rubik.model.domain.WithdrawCofig
import com.zensalia.rubik.net.RubikApi
import com.zensalia.rubik.net.observer.BaseActivityObserver
import com.zensalia.rubik.net.model.request.BaseRequest
import com.zensalia.rubik.net.model.request.TokenOnlyRequest
import com.zensalia.rubik.net.model.request.WithdrawRequest
import com.zensalia.rubik.net.model.response.BaseResponse
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_withdraw.*
import java.math.BigDecimal

class WithDrawActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created on the first chooser click and reused after that, with the current bankList pushed
     * in each time it reopens.
     */
    private var bankcardDialog: BankcardDialog? = null
    /**
     * Replaced by each loadBankCards response, or reset to empty on failure, which sends the
     * chooser click to card binding instead.
     */
    private var bankList: MutableList<BankCardInfo> = ArrayList<BankCardInfo>()
    /**
     * Defaults to the first loaded card and is overwritten by a dialog pick. submitWithdraw relies
     * on it being set, which onClick checks first.
     */
    private var selectedBankCard:BankCardInfo? = null
    /**
     * Fee in yuan from the intent, 0.0 when absent. It is subtracted from the chosen amount to
     * show the net payout.
     */
    private var feeYuan:Double = 0.0
    private lateinit var amtAdapter: WithdrawAmtAdapter
    /**
     * 0.0 means no amount has been chosen yet, and the submit click stops on it.
     */
    private var selectedAmount = 0.0
    /**
     * Balance text from the intent, parsed as a number each time an amount is chosen.
     */
    private var amount = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 on.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        setupBackButton()
        setTitleText("我要提现")
        tv_title_des.visibility = View.VISIBLE
        tv_title_des.text = "提现记录"

        layout_choose.setOnClickListener(this)
        btn_enter.setOnClickListener(this)
        tv_title_des.setOnClickListener(this)
        amount = intent.getStringExtra("amt")
        feeYuan = intent.getDoubleExtra("amt_fee_yuan", 0.0)
        if (amount != null) {
            tv_cur_amt.text = amount
        }
        // The fee note is shown only when a non-zero fee was passed in.
        if (feeYuan != 0.0) {
            tv_shou.text = "（您需承担到账手续费${feeYuan}元）"
        }


        // Amount options load once here. Bank cards reload in onResume instead, so a card bound in
        // BindBankcardActivity shows up on return.
        loadWithdrawConfig()
    }
    /**
     * Rounds half-up to two decimal places, e.g. 49.126 becomes 49.13.
     */
    fun formatAmount(initialAmount: Double): Double {
        return BigDecimal(initialAmount).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
    }
    override fun onResume() {
        super.onResume()

        loadBankCards()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }


    override fun onClick(v: View) {
        // Every branch logs one withdraw_clk_all event, told apart by _event, before it acts.
        when (v.id) {
            R.id.btn_enter -> {
                val params: HashMap<String, Any> = HashMap()
                params["_event"] = "withdraw_clk_submit"
                params["pageName"] = "page_withdraw"
                params["title_name"] = "我要提现"
                params["eltext"] = "立即提现"
                AnalyticsTracker.trackEventWithParams(this, "withdraw_clk_all", params)
                // The submit event is already tracked even when this validation stops the request.
                if (selectedAmount == 0.0) {
                    showToast("请选择提现金额")
                    return
                }
                if (selectedBankCard == null) {
                    showToast("请添加一张银行卡！")
                    return
                }
                submitWithdraw(selectedAmount)
            }
            R.id.tv_title_des -> {
                val params: HashMap<String, Any> = HashMap()
                params["_event"] = "withdraw_clk_record"
                params["pageName"] = "page_withdraw"
                params["title_name"] = "我要提现"
                params["eltext"] = "查看提现记录"
                AnalyticsTracker.trackEventWithParams(this, "withdraw_clk_all", params)
                startActivity(Intent(this, WithdrawRecordActivity::class.java))
            }
            R.id.layout_choose -> {
                val params: HashMap<String, Any> = HashMap()
                params["_event"] = "withdraw_clk_choose_bankcard"
                params["pageName"] = "page_withdraw"
                params["title_name"] = "我要提现"
                params["eltext"] = "选择银行卡"
                AnalyticsTracker.trackEventWithParams(this, "withdraw_clk_all", params)
                // With no cards loaded, the chooser opens the bind-card screen instead of the
                // dialog.
                if (bankList.size > 0) {
                    if (bankcardDialog == null) {
                        bankcardDialog = BankcardDialog(this, bankList, object : BankcardDialog.OnBankCardSelectedListener {
                            override fun onBankCardSelected(bankCardInfo: BankCardInfo) {
                                selectedBankCard = bankCardInfo
                                // A picked card becomes the selection and refreshes the logo and
                                // the label, which reads "name(last digits)" as in loadBankCards.
                                Glide.with(this@WithDrawActivity).load(selectedBankCard!!.bank_icon).into(iv_logo)
                                tv_bankname.text = selectedBankCard!!.bank_name + "(" + selectedBankCard!!.card_last_number + ")"
                            }
                        })
                        bankcardDialog!!.show()
                    } else {
                        // A reused dialog is given the latest list, since a later onResume load
                        // may have replaced bankList.
                        bankcardDialog!!.setBankCards(bankList)
                        bankcardDialog!!.show()
                    }
                } else {
                    startActivity(Intent(this, BindBankcardActivity::class.java))
                }
            }
        }
    }
    /**
     * Compares the choice with the parsed balance. With balance "50.00", a choice of 100.0
     * disables the button as insufficient. A choice of 20.0 with fee 2.0 enables it and shows 18.0
     * as the expected payout.
     */
    fun updateSubmitButton(selected: Double) {
        selectedAmount = selected
        if (amount.toDouble() < selectedAmount) {
            btn_enter.setBackgroundResource(R.color.colorPrimaryDark)
            btn_enter.text = "余额不足"
            btn_enter.isEnabled = false

        } else {
            val netAmount = selectedAmount - feeYuan
            btn_enter.setBackgroundColor(resources.getColor(R.color.commen_red))
            btn_enter.text = "预计到账" + formatAmount(netAmount) + "元,马上提现"
            btn_enter.isEnabled = true

        }

    }

    private fun loadWithdrawConfig() {
        RubikApi.getWithdrawConfig(BaseRequest(this))
                .toObservable()
                .subscribe(object : BaseActivityObserver<WithdrawCofig>(this) {
                    override fun onSuccess(baseResponse: BaseResponse<WithdrawCofig>) {
                        if (baseResponse.isSuccess) {
                            // The grid is built only when options exist, while the attention text
                            // is set on every successful response.
                            if (baseResponse.data.amt_list.size > 0) {
                                // one "not selected" flag per offered amount
                                val selected:MutableList<Boolean> = ArrayList()
                                for (i in baseResponse.data.amt_list){
                                    selected.add(false)
                                }
                                // Three amount options per row.
                                val gridLayoutManager = GridLayoutManager(this@WithDrawActivity, 3)
                                recycler_view.layoutManager = gridLayoutManager
                                // The adapter receives the all-false flag list, sized to amt_list,
                                // before the items themselves are added.
                                amtAdapter = WithdrawAmtAdapter(this@WithDrawActivity,selected)
                                recycler_view.adapter = amtAdapter
                                amtAdapter.addItems(baseResponse.data.amt_list)
                            }
                            tv_attention.text = baseResponse.data.attention_detail
                        }
                    }
                })
    }


    private fun loadBankCards() {
        val userInfo = UserSession.getUserInfo(this)
        val request = TokenOnlyRequest(this)
        request.oid_userno = userInfo.oid_userno
        request.token = userInfo.token
        RubikApi.getWithdrawBanks(request)
                .toObservable()
                .subscribe(object : BaseActivityObserver<BankCardInfoList>(this) {

                    override fun onSuccess(baseResponse: BaseResponse<BankCardInfoList>) {
                        if (baseResponse.isSuccess) {
                            bankList = baseResponse.data!!.bank_lists
                            if (bankList.size > 0) {
                                // Each reload resets the selection to the first card, replacing
                                // any earlier dialog pick.
                                selectedBankCard = bankList[0]
                                Glide.with(this@WithDrawActivity).load(bankList[0].bank_icon).into(iv_logo)
                                tv_bankname.text = bankList[0].bank_name + "(" + bankList[0].card_last_number + ")"
                            }
                        } else {
                            bankList = ArrayList()
                        }
                    }
                })
    }

    /**
     * Sends the amount, the selected card id and the session credentials. On success it shows a
     * fixed message, on failure it shows the server's msg, and both paths finish the activity.
     */
    private fun submitWithdraw(amt: Double) {
        val userInfo = UserSession.getUserInfo(this)
        val request = WithdrawRequest(this)
        request.oid_userno = userInfo.oid_userno
        request.token = userInfo.token
        request.amt = amt
        // Non-null here because onClick returns early when no card is selected.
        request.bank_id = selectedBankCard!!.id
        request.user_login = userInfo.user_login

        RubikApi.withdraw(request)
                .toObservable()
                .subscribe(object : BaseActivityObserver<Any>(this) {

                    override fun onSuccess(baseResponse: BaseResponse<Any>) {
                        if (baseResponse.isSuccess) {
                            showToast("申请提现成功！")
                            finish()
                        } else {
                            showToast(baseResponse.msg)
                            finish()
                        }
                    }
                })
    }
}
