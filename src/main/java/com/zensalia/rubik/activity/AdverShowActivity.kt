/*
 * Shows a splash advertisement image passed in as an AdvarInfo extra and closes itself when skip
 * is tapped or when an auto-skip timer, measured from onCreate, fires. A tap on the image logs
 * analytics and opens the ad URL in WebActivity. When the ad's pre_action is "login", the URL
 * opens only after LoginChecker reports a login, and if page is "login" this screen simply
 * finishes instead. onDestroy cancels the timer so it cannot fire after the page is gone.
 */
package com.zensalia.rubik.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.zensalia.rubik.R
import com.zensalia.rubik.helper.AnalyticsTracker
import com.zensalia.rubik.login.LoginCallback
import com.zensalia.rubik.login.LoginChecker
import com.zensalia.rubik.model.domain.AdvarInfo
import com.umeng.analytics.MobclickAgent
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

class AdverShowActivity : BaseActivity() {
    internal lateinit var adverInfo: AdvarInfo
    /**
     * Name of the screen that started this one; it is only compared against "login".
     */
    internal var page = ""
    /**
     * The elapsedRealtime reading taken at creation and used as the baseline for the auto-skip
     * delay; that clock keeps counting through changes to the wall-clock time.
     */
    private var timeStart: Long = 0
    private var autoSkipTimer: Timer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adver)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        timeStart = SystemClock.elapsedRealtime()
        adverInfo = intent.getSerializableExtra("adverInfo") as AdvarInfo
        page = intent.getStringExtra("page")

        findViewById<SimpleDraweeView>(R.id.iv_adver).setImageURI(adverInfo.image)
        findViewById<SimpleDraweeView>(R.id.iv_adver).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Each tap is reported twice: once to AnalyticsTracker under the shared
                // adver_clk_all key, with the specific event name in _event, and once to
                // MobclickAgent under that specific name.
                val map = HashMap<String, Any>()
                map["_event"] = "adver_clk_ad"
                map["pageName"] = "page_adver"
                map["title_name"] = "开屏广告页"
                map["eltext"] = "点击广告"
                AnalyticsTracker.trackEventWithParams(
                    this@AdverShowActivity, "adver_clk_all", map
                )
                MobclickAgent.onEvent(this@AdverShowActivity, "adver_clk_ad")
                if ("login" == adverInfo.pre_action) {
                    if ("login" == page) {
                        finish()
                    } else {
                        LoginChecker.checkLogin(this@AdverShowActivity, object : LoginCallback {
                            // Runs only after the login check succeeds; this page is not finished
                            // here.
                            override fun onLoggedIn() {
                                val intent =
                                    Intent(this@AdverShowActivity, WebActivity::class.java)
                                intent.putExtra("URL", adverInfo.url)
                                startActivity(intent)
                            }
                        })
                    }
                } else {
                    val intent = Intent(this@AdverShowActivity, WebActivity::class.java)
                    intent.putExtra("URL", adverInfo.url)
                    startActivity(intent)
                }
            }
        })
        findViewById<TextView>(R.id.tv_jump).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val map = HashMap<String, Any>()
                map["_event"] = "adver_clk_jump"
                map["pageName"] = "page_adver"
                map["title_name"] = "开屏广告页"
                map["eltext"] = "点击跳过"
                AnalyticsTracker.trackEventWithParams(this@AdverShowActivity, "adver_clk_all", map)
                MobclickAgent.onEvent(this@AdverShowActivity, "adver_clk_jump")
                finishPage()
            }
        })
        scheduleAutoSkip()
    }

    private fun scheduleAutoSkip() {
        // Time left of the 4000 ms window. For example, 150 ms spent since timeStart leaves 3850
        // ms, and a negative value is clamped to 0 so the task runs at once.
        val delay = AUTO_JUMP_DURATION_MS - (SystemClock.elapsedRealtime() - timeStart)

        val timer = Timer()
        // Kept in a field so onDestroy can cancel it.
        autoSkipTimer = timer
        timer.schedule(object : TimerTask() {
            override fun run() {
                // Called on the Timer's own background thread, not on the main thread.
                finishPage()
            }
        }, if (delay < 0) 0L else delay)
    }

    private fun finishPage() {
        finish()
    }

    override fun onDestroy() {
        // Cancelling here drops a pending auto-skip, so finish is not called again after the page
        // is destroyed.
        autoSkipTimer?.cancel()
        autoSkipTimer = null
        super.onDestroy()
    }

    companion object {
        private const val AUTO_JUMP_DURATION_MS = 4000
    }
}
