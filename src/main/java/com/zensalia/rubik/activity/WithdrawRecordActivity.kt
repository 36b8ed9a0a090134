/*
 * Shows three tabs for the withdrawal record screen, each backed by its own fragment, and reports
 * resume and pause to the analytics agent. onCreate inflates the layout before initView, which
 * pairs each tab title with a fragment by list position and hands both lists to CommonTabLayout.
 * That layout then swaps the chosen fragment into the fl_change container.
 */
package com.zensalia.rubik.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.zensalia.rubik.R
import com.zensalia.rubik.fragment.WithdrawRecordFailFragment
import com.zensalia.rubik.fragment.WithdrawRecordIngFragment
import com.zensalia.rubik.fragment.WithdrawRecordSucFragment
import com.umeng.analytics.MobclickAgent
import java.util.ArrayList

class WithdrawRecordActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView looks up R.id.tl, so the layout must be set before it runs.
        setContentView(R.layout.activity_withdraw_record)
        initView()
        setupBackButton()
        setTitleText("提现记录")
    }

    override fun onResume() {
        super.onResume()
        // Pairs with MobclickAgent.onPause below so the analytics session spans the time this
        // screen is visible.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    private var fragments: ArrayList<Fragment>? = null

    private fun initView() {
        // Tab titles and fragments are matched by index, so the first title goes with
        // WithdrawRecordSucFragment, the second with the Ing fragment and the third with the Fail
        // fragment; reordering one list means reordering the other.
        val mTabEntities = ArrayList<CustomTabEntity>(3)
        mTabEntities.add(TabEntity("提现成功"))
        mTabEntities.add(TabEntity("提现中"))
        mTabEntities.add(TabEntity("提现失败"))

        this.fragments = ArrayList(3)
        this.fragments!!.add(WithdrawRecordSucFragment.newInstance())
        this.fragments!!.add(WithdrawRecordIngFragment.newInstance())
        this.fragments!!.add(WithdrawRecordFailFragment.newInstance())


        findViewById<CommonTabLayout>(R.id.tl).setTabData(mTabEntities, this, R.id.fl_change,fragments)
        // Opens on the first tab.
        findViewById<CommonTabLayout>(R.id.tl).setCurrentTab(0)
        findViewById<CommonTabLayout>(R.id.tl).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(i: Int) {

            }

            override fun onTabReselect(i: Int) {

            }
        })
    }

    /**
     * Text-only tab; both icon getters return 0, which is not a valid Android resource id.
     */
    private inner class TabEntity internal constructor(private val title: String) : CustomTabEntity {

        override fun getTabTitle(): String {
            return title
        }

        override fun getTabSelectedIcon(): Int {
            return 0
        }

        override fun getTabUnselectedIcon(): Int {
            return 0
        }
    }
}
