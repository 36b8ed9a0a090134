/*
 * Shows the about page with a translucent status bar, a back button, a title, a fixed version
 * label and up to three contact rows filled from the cached hideIconList config. Each row shows
 * its cached value when that value is present and hides its whole container with GONE otherwise.
 * If the config itself is null, no row is touched and the layout's own contents stay.
 */
package com.zensalia.rubik.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.zensalia.rubik.R
import com.zensalia.rubik.model.cache.UserDataCache
import com.umeng.analytics.MobclickAgent

/**
 * 关于我们
 */

class AboutUsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        setupBackButton()
        setTitleText("关于我们")
        findViewById<TextView>(R.id.tv_version_code).text = "1.1.2"
        val globalConfig = UserDataCache.getInstance(this).hideIconList
        globalConfig?.run {
            // Null and empty strings are both treated as absent, so weixin = "" hides layout_wx
            // instead of showing a blank row; the other two rows follow the same rule.
            if(weixin != null && "" != weixin){
                findViewById<TextView>(R.id.tv_wx).text = weixin
            }else {
                findViewById<FrameLayout>(R.id.layout_wx).visibility = View.GONE
            }
            if(contact_us != null && "" != contact_us){
                findViewById<TextView>(R.id.tv_contant).text = contact_us
            }else {
                findViewById<FrameLayout>(R.id.layout_qq).visibility = View.GONE
            }
            if(customer_service_hotline != null && "" != customer_service_hotline){
                findViewById<TextView>(R.id.tv_support).text = customer_service_hotline
            }else {
                findViewById<FrameLayout>(R.id.layout_support).visibility = View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with the onPause call below, so the analytics agent sees both the start and the
        // end of this page.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

}
