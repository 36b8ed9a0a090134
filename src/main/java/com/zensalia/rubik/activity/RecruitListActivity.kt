/*
 * Hosts one of two list fragments in layout_content and chooses between them by the "type" extra.
 * Exactly "grandson" selects the grand-apprentice list and title; any other value, or no extra at
 * all, falls back to the apprentice list. Analytics sessions follow onResume and onPause.
 */
package com.zensalia.rubik.activity

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import com.umeng.analytics.MobclickAgent
import com.zensalia.rubik.R
import com.zensalia.rubik.fragment.RecruitGrandSonFragment
import com.zensalia.rubik.fragment.RecruitSonFragment

/**
 * The list of the user's apprentices (extra "type" = "son") or grand-apprentices ("grandson").
 */
class RecruitListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recruit_list)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        setupBackButton()
        val grandson = "grandson" == intent.getStringExtra("type")
        setTitleText(if (grandson) "我的徒孙" else "我的徒弟")
        // After a re-creation the fragment manager has restored the list already.
        if (savedInstanceState == null) {
            val fragment = if (grandson) RecruitGrandSonFragment.newInstance() else RecruitSonFragment.newInstance()
            // Adding on every creation would stack a second fragment on top of the restored one.
            supportFragmentManager.beginTransaction().add(R.id.layout_content, fragment).commit()
        }
    }

    override fun onResume() {
        super.onResume()
        // Analytics session tracking, paired with onPause.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
