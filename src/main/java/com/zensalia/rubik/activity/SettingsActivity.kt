/*
 * Shows the settings screen with log-out, about and feedback entries. Each click first sends an
 * event to two analytics tools, then acts. Log-out clears the stored login state and the cached
 * online data, then closes the screen. The other two entries open their own screens.
 */
package com.zensalia.rubik.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.zensalia.rubik.R
import com.zensalia.rubik.helper.AnalyticsTracker
import com.zensalia.rubik.helper.UserSession
import com.zensalia.rubik.model.cache.UserDataCache
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_settings.*
import java.util.HashMap

class SettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        setupBackButton()
        setTitleText("设置")
        btn_login_out.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Every button sends the same event id "mine_clk_all". The _event and eltext
                // values tell the buttons apart, and a separate per-button event follows.
                val map = HashMap<String, Any>()
                map["_event"] = "mine_clk_loginout"
                map["pageName"] = "page_mine"
                map["title_name"] = "我的"
                map["eltext"] = "退出登录"
                AnalyticsTracker.trackEventWithParams(this@SettingsActivity, "mine_clk_all",map)
                MobclickAgent.onEvent(this@SettingsActivity, "mine_clk_loginout")
                // Login state is cleared before the cached online data is set to null, and only
                // then does the screen close.
                UserSession.clearLoginState(this@SettingsActivity)
                UserDataCache.getInstance(this@SettingsActivity).putOnline(null)
                finish()
            }
        })
        layout_about.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val map = HashMap<String, Any>()
                map["_event"] = "mine_clk_about"
                map["pageName"] = "page_mine"
                map["title_name"] = "我的"
                map["eltext"] = "关于我们"
                AnalyticsTracker.trackEventWithParams(this@SettingsActivity, "mine_clk_all",map)
                MobclickAgent.onEvent(this@SettingsActivity, "mine_clk_about")
                startActivity(Intent(this@SettingsActivity, AboutUsActivity::class.java))
            }
        })
        layout_idea.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val map = HashMap<String, Any>()
                map["_event"] = "mine_clk_idea"
                map["pageName"] = "page_mine"
                map["title_name"] = "我的"
                map["eltext"] = "意见反馈"
                AnalyticsTracker.trackEventWithParams(this@SettingsActivity, "mine_clk_all",map)
                MobclickAgent.onEvent(this@SettingsActivity, "mine_clk_idea")
                startActivity(Intent(this@SettingsActivity, OpinionActivity::class.java))
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Paired with the call in onPause so the analytics library can track when this screen is
        // visible.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
