/*
 * Adds a banner ad to the inherited web screen. onCreate lets the parent set up first, then
 * reveals the ad container, builds a BannerView inside it and starts loading. onDestroy releases
 * the banner before the parent tears down.
 */
package com.zensalia.rubik.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.qq.e.ads.banner.ADSize
import com.qq.e.ads.banner.AbstractBannerADListener
import com.qq.e.ads.banner.BannerView
import com.qq.e.comm.util.AdError
import com.zensalia.rubik.R

class WebForSignActivity: WebActivity() {
    private var banner: BannerView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This lookup runs after super.onCreate, so the view it finds must come from the content
        // view the parent sets.
        val layoutAds = findViewById<LinearLayout>(R.id.layout_ads)
        layoutAds.visibility = View.VISIBLE
        banner = createBanner(layoutAds)
        banner?.loadAD()
    }
    override fun onDestroy() {
        // The banner is destroyed and the reference cleared before super.onDestroy, so the ad view
        // is released while the activity is still intact.
        banner?.destroy()
        banner = null
        super.onDestroy()
    }
    private fun createBanner(container: ViewGroup): BannerView {
        val result: BannerView = BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_BANNER_POS_ID")
        // The refresh value is handed to the ad SDK, and the listener only logs results, so a
        // failed load simply leaves the container empty.
        result.setRefresh(30)
        result.setADListener(object : AbstractBannerADListener() {

            override fun onNoAD(error: AdError) {
                Log.i("AD_DEMO", String.format("Banner onNoAD，eCode = %d, eMsg = %s", error.errorCode, error.errorMsg))
            }

            override fun onADReceiv() {
                Log.i("AD_DEMO", "ONBannerReceive")
            }
        })

        container.addView(result)
        return result

    }
}
