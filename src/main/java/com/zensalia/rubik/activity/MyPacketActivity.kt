/*
 * Shows the wallet screen: the balance, total earnings and exchange rate come from a MemberInfo
 * passed in the launching intent, and an income list is fetched from the server for one of two
 * types. Two tab layouts switch the list between type "1" (coin details) and type "2" (cash
 * details). Each tab click logs an analytics event and refetches the list. currentIncomeType
 * records the last type requested, so a late reply for the other tab is dropped. Other clicks open
 * the withdraw screen or a rate description dialog.
 */
package com.zensalia.rubik.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.WindowManager
import com.zensalia.rubik.R
import com.zensalia.rubik.adapter.MyPacketAdapter
import com.zensalia.rubik.dialog.RateDescribeDialog
import com.zensalia.rubik.helper.AnalyticsTracker
import com.zensalia.rubik.helper.UserSession
import com.zensalia.rubik.model.domain.IncomeInfoList
import com.zensalia.rubik.model.domain.MemberInfo
import com.zensalia.rubik.net.RubikApi
import com.zensalia.rubik.net.observer.BaseActivityObserver
import com.zensalia.rubik.net.model.request.IncomeRequest
import com.zensalia.rubik.net.model.response.BaseResponse
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_mypacket.*

/**
 * 我的钱包
 */
class MyPacketActivity : BaseActivity() {
    // Set once in onCreate from the intent extra "info". The !! uses below require the launching
    // intent to supply it.
    private var memberInfo: MemberInfo? = null
    private lateinit var mAdapter: MyPacketAdapter
    // Built on the first tap of tv_yestoday and then reused, so it keeps the transfer_desc read at
    // that moment.
    private var rateDialog: RateDescribeDialog? = null
    // Type of the most recent getIncomeList call. onSuccess compares against it, so only the
    // latest request can fill the list.
    private var currentIncomeType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mypacket)
        if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        setupBackButton()
        setTitleText("我的钱包")

        memberInfo = intent.getParcelableExtra("info")
        tv_money.setText(memberInfo!!.cash_balance.toString())
        tv_all.setText("累计收益(元)："+"${memberInfo!!.cash_total}")
        // Flag "1" shows the server's exchange_rate. Any other value, including null, shows the
        // settling text instead.
        if("1"==memberInfo!!.rate_show_flag){
            tv_rate.setText(memberInfo!!.exchange_rate)
        }else{
            tv_rate.setText("正在结算中...")
        }

        val layoutManager = LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false)
        rv_income.layoutManager = layoutManager
        mAdapter = MyPacketAdapter(this)

        rv_income.adapter = mAdapter
        // Loads coin details ("1") when the screen opens.
        getIncomeList("1")

        tv_go_withdraw.setOnClickListener {
            val map = HashMap<String, Any>()
            map["_event"] = "mypacket_clk_withdraw"
            map["pageName"] = "page_mypacket"
            map["title_name"] = "我的钱包"
            map["eltext"] = "提现"
            // All three clicks log under the shared id "mypacket_clk_all", and the _event entry
            // tells them apart.
            AnalyticsTracker.trackEventWithParams(this@MyPacketActivity, "mypacket_clk_all", map)

            val intent = Intent(this, WithDrawActivity::class.java)

            if(null!=memberInfo){
                // WithDrawActivity gets the balance as "amt". The fee is added only when
                // undertake_amt_fee is "1"; otherwise no "amt_fee_yuan" extra is put.
                intent.putExtra("amt",memberInfo!!.cash_balance)
                if("1"==memberInfo!!.undertake_amt_fee){
                    intent.putExtra("amt_fee_yuan",memberInfo!!.amt_fee_yuan)
                }
            }
            startActivity(intent)
        }

        layout_son.setOnClickListener {
            val map = HashMap<String, Any>()
            map["_event"] = "mypacket_clk_coin"
            map["pageName"] = "page_mypacket"
            map["title_name"] = "我的钱包"
            map["eltext"] = "金币明细"
            AnalyticsTracker.trackEventWithParams(this@MyPacketActivity, "mypacket_clk_all", map)

            // The fetch starts before the highlight changes. The chosen tab's text is selected and
            // its line turns red, while the other tab's line turns grey.
            getIncomeList("1")
            tv_son.isSelected = true
            tv_grandson.isSelected = false
            line_son.setBackgroundColor(this.resources.getColor(R.color.commen_red))
            line_grandson.setBackgroundColor(this.resources.getColor(R.color.text_grey_light))

        }

        layout_grandson.setOnClickListener {
            val map = HashMap<String, Any>()
            map["_event"] = "mypacket_clk_money"
            map["pageName"] = "page_mypacket"
            map["title_name"] = "我的钱包"
            map["eltext"] = "现金明细"
            AnalyticsTracker.trackEventWithParams(this@MyPacketActivity, "mypacket_clk_all", map)

            getIncomeList("2")
            tv_son.isSelected = false
            tv_grandson.isSelected = true
            line_son.setBackgroundColor(this.resources.getColor(R.color.text_grey_light))
            line_grandson.setBackgroundColor(this.resources.getColor(R.color.commen_red))
        }

        tv_yestoday.setOnClickListener({
            if(rateDialog ==null){
                rateDialog = RateDescribeDialog(this@MyPacketActivity,memberInfo!!.transfer_desc)
            }
            rateDialog!!.show()
        })
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    // Requests page 1 with at most 100 rows of the given type. No further pages are requested, so
    // rows beyond 100 never appear.
    private fun getIncomeList(type: String){
        currentIncomeType = type
        val user = UserSession.getUserInfo(this)
        RubikApi.getIncomeDetails(IncomeRequest(this).apply {
            this.oid_userno = user.oid_userno
            this.token = user.token
            this.page = 1
            this.pageSize = 100
            this.type = type
        })
                .toObservable().subscribe(object : BaseActivityObserver<IncomeInfoList>(this){
                    override fun onSuccess(response: BaseResponse<IncomeInfoList>) {
                        // For example, tap cash ("2") while the coin ("1") request is still in
                        // flight. When the coin reply arrives, currentIncomeType is "2", so the
                        // reply is discarded. A reply with isSuccess false also leaves the current
                        // rows untouched.
                        if(response.isSuccess && type == currentIncomeType){
                            // Old rows go first, so the list never mixes types. An empty result
                            // turns on the adapter's empty view instead of adding rows.
                            mAdapter.clear()
                            if(response.data.income_detail_lists.size>0){
                                mAdapter.addItems(response.data.income_detail_lists)
                            }else{
                                mAdapter.setShowEmpty(true)
                            }

                        }
                    }
                })
    }
}
