/*
 * Lets a signed-in user pick channel labels from a grid and save them to the server, or skip this
 * step. onCreate wires the two buttons and calls loadLabels, which fetches the labels the user can
 * still add and builds a four-column grid. Tapping a cell flips its isSelect flag and keeps the
 * labels list of ids in step with it. The save button joins those ids with commas and passes them
 * to saveLabel, which on success posts a LableRefreshEvent and closes the page. Both save and skip
 * open RedPacketDialog when the launching intent carried regist_money_flag equal to "2".
 */
package com.zensalia.rubik.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import com.zensalia.rubik.R
import com.zensalia.rubik.adapter.ChannelAddAdapter
import com.zensalia.rubik.adapter.RecyclerBaseAdapter
import com.zensalia.rubik.helper.AnalyticsTracker
import com.zensalia.rubik.helper.EventBusHelper
import com.zensalia.rubik.helper.UserSession
import com.zensalia.rubik.model.domain.LabelInfoList
import com.zensalia.rubik.model.event.LableRefreshEvent
import com.zensalia.rubik.net.RubikApi
import com.zensalia.rubik.net.observer.BaseActivityObserver
import com.zensalia.rubik.net.model.request.LableUpdateRequest
import com.zensalia.rubik.net.model.request.TokenOnlyRequest
import com.zensalia.rubik.net.model.response.BaseResponse
import com.umeng.analytics.MobclickAgent

import java.util.HashMap

/**
 * 登录后频道选择页
 */
class LoginChannelAddActivity : BaseActivity() {
    private lateinit var adapter: ChannelAddAdapter
    /**
     * Ids of the selected labels, in tap order; the grid click listener adds and removes ids here
     * as it flips each item's isSelect flag.
     */
    private var labels: MutableList<String> = mutableListOf()
    /**
     * Comma-joined form of labels, rebuilt from scratch on each save click.
     */
    private var labelIds: String = ""
    /**
     * Copied from the regist_money_flag extra; only the value "2" makes save or skip open
     * RedPacketDialog.
     */
    private var registMoneyFlag = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_add)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        registMoneyFlag = intent.getStringExtra("regist_money_flag")
        setTitleText("添加频道")
        loadLabels()
        findViewById<Button>(R.id.btn_toHome).setOnClickListener {
            val map = HashMap<String, Any>()
            map["_event"] = "userlable_clk_save"
            map["pageName"] = "page_userlable"
            map["title_name"] = "选择用户标签"
            map["eltext"] = "保存标签"
            // Save and skip report under the same event name, userlable_clk_all; the _event entry
            // in the map is what tells them apart.
            AnalyticsTracker.trackEventWithParams(this@LoginChannelAddActivity,"userlable_clk_all",map)
            if (labels.isNotEmpty()) {
                // Cleared so that a second save click does not append to the string built by the
                // first.
                labelIds = ""
                for (i in 0 until labels.size) {
                    // Each id gets a leading comma, so ids 3 and 7 give ",3,7"; the substring
                    // below drops the first character to yield "3,7".
                    labelIds += "," + labels[i]
                }
                labelIds = labelIds.substring(1, labelIds.length)
                // Only a non-empty selection reaches the server; an empty one shows a toast
                // instead.
                saveLabel(labelIds)
            } else {
                showToast("请选择您喜欢的标签！")
            }
        }
        findViewById<TextView>(R.id.tv_junp).setOnClickListener {
            val map = HashMap<String, Any>()
            map["_event"] = "userlable_clk_jump"
            map["pageName"] = "page_userlable"
            map["title_name"] = "选择用户标签"
            map["eltext"] = "跳过"
            AnalyticsTracker.trackEventWithParams(this@LoginChannelAddActivity,"userlable_clk_all",map)
            // Skip closes the page without sending anything, so any labels toggled so far are
            // dropped.
            finish()
            if("2"==registMoneyFlag){
                val intent = Intent(this@LoginChannelAddActivity,RedPacketDialog::class.java)
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()

        MobclickAgent.onPause(this)
    }

    /**
     * Requests the user's remaining labels with the session's oid_userno and token. The grid and
     * its adapter are only set up when the response succeeds and holds at least one label;
     * otherwise the grid stays empty and nothing can be selected.
     */
    private fun loadLabels() {
        val userInfo = UserSession.getUserInfo(this)
        val req = TokenOnlyRequest(this)
        req.oid_userno = userInfo.oid_userno
        req.token = userInfo.token
        RubikApi.getSurplusLabel(req).toObservable()
            .subscribe(object : BaseActivityObserver<LabelInfoList>(this) {
                override fun onSuccess(response: BaseResponse<LabelInfoList>) {
                    if (response.isSuccess && response.data.category_label_list.size > 0) {
                        // Four label cells per row.
                        val layoutManager = GridLayoutManager(this@LoginChannelAddActivity, 4)
                        findViewById<RecyclerView>(R.id.rv_channel).layoutManager = layoutManager
                        adapter = ChannelAddAdapter(this@LoginChannelAddActivity)
                        findViewById<RecyclerView>(R.id.rv_channel).adapter = adapter
                        adapter.addItems(response.data.category_label_list)
                        adapter.setOnItemClickListener(object : RecyclerBaseAdapter.OnItemClickListener {
                            override fun onItemClick(holder: RecyclerView.ViewHolder) {
                                val position = holder.position
                                // A holder that is no longer bound reports NO_POSITION, and such
                                // taps are ignored.
                                if (position != RecyclerView.NO_POSITION) {
                                    val info = adapter.getItem(position)
                                    if (info.isSelect) {
                                        info.isSelect = false
                                        // Deselecting removes the id and selecting appends it, so
                                        // labels always matches the items whose isSelect is true.
                                        if(labels.contains(info.label_id)){
                                            labels.remove(info.label_id)
                                        }
                                    } else {
                                        info.isSelect = true
                                        labels.add(info.label_id)
                                    }
                                    // Redraws the whole grid so the tapped cell shows its new
                                    // selection state.
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        })
                    }
                }
            })
    }

    /**
     * Sends the comma-joined ids, such as "3,7", as label_ids along with the session credentials,
     * and shows the loading indicator first.
     */
    private fun saveLabel(label_ids: String) {
        showLoading()
        val userInfo = UserSession.getUserInfo(this)
        val req = LableUpdateRequest(this)
        req.oid_userno = userInfo.oid_userno
        req.token = userInfo.token
        req.label_ids = label_ids
        RubikApi.updateUserLabel(req).toObservable()
                .subscribe(object : BaseActivityObserver<Any>(this) {
                    // A non-success response leaves the page open with the selection intact, so
                    // the user can press save again.
                    override fun onSuccess(response: BaseResponse<Any>) {
                        if (response.isSuccess) {
                            showToast("添加成功！")
                            if("2"==registMoneyFlag){
                                val intent = Intent(this@LoginChannelAddActivity,RedPacketDialog::class.java)
                                startActivity(intent)
                            }
                            // Posts a LableRefreshEvent to the event bus before the page closes.
                            EventBusHelper.post(LableRefreshEvent())
                            finish()
                        }
                    }

                    // Clears the loading indicator when the request fails, so the page is usable
                    // for another try.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        dismissLoading()
                    }

                    override fun onStart() {
                        super.onStart()
                        dismissLoading()
                    }
                })
    }

}
