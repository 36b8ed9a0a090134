/*
 * Times a visit to the search results page for a search task. onCreate stores the start time and
 * reads the required seconds from the cached task config. Closing reports the elapsed seconds as
 * an OK result only when they exceed that threshold.
 */
package com.zensalia.rubik.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.zensalia.rubik.model.cache.UserDataCache

class WebForSearchResultActvity : WebActivity() {

    private var startTimeMillis:Long = 0
    private var endTimeMillis:Long = 0
    private var searchTime:Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startTimeMillis = System.currentTimeMillis()
        var taskConfig = UserDataCache.getInstance(this).getTaskConfig()
        taskConfig?.let {
            searchTime = it.search_time
        }

        showToast("浏览任意搜索结果并认真阅读一段时间即可完成搜索任务并获得奖励")
    }

    override fun closeActivity() {
        if (!tryGoBack()) {
            endTimeMillis = System.currentTimeMillis()
            // The duration is truncated to whole seconds. For example, 45.9 s gives 45, which
            // passes a search_time of 30 but not one of 45.
            var duration = (endTimeMillis - startTimeMillis) / 1000
            if (duration > searchTime) {
                var data = Intent()
                data.putExtra("duration", duration)
                setResult(Activity.RESULT_OK, data)
            }

            finish()
        }
    }
}
