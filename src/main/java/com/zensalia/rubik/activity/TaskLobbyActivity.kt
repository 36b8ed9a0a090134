/*
 * Shows a task hall screen with a banner carousel and two vertical task lists, both filled from
 * one server response. Each tapped task is dispatched by its do_task_config string to a web page,
 * another screen, a WeChat authorization request, a share dialog, an invite-code dialog, or a
 * HomeTagEvent followed by closing the screen. The activity is registered on the event bus from
 * onCreate to onDestroy, and WeChat login, WeChat share and apprentice events come back through
 * the @Subscribe methods. The id of the last tapped task is kept so a later share success or
 * WXShareEvent can report that task complete. The list reloads in onResume and after each bind or
 * apprentice event, so both adapters are cleared before every refill.
 */
package com.zensalia.rubik.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.zensalia.rubik.R
import com.zensalia.rubik.RubikApplication
import com.zensalia.rubik.adapter.RecyclerBaseAdapter
import com.zensalia.rubik.adapter.TaskHallAdapter
import com.zensalia.rubik.login.LoginCallback
import com.zensalia.rubik.login.LoginChecker
import com.zensalia.rubik.dialog.InviteCodeInputDialog
import com.zensalia.rubik.helper.AnalyticsTracker
import com.zensalia.rubik.helper.ChannelUtil
import com.zensalia.rubik.helper.EventBusHelper
import com.zensalia.rubik.helper.UserSession
import com.zensalia.rubik.model.domain.BannerInfo
import com.zensalia.rubik.model.domain.BannerInfoList
import com.zensalia.rubik.model.domain.TaskHallInfoList
import com.zensalia.rubik.model.domain.TaskInfo
import com.zensalia.rubik.model.event.HomeTagEvent
import com.zensalia.rubik.model.event.TaskApprenticeEvent
import com.zensalia.rubik.model.event.WXLoginEvent
import com.zensalia.rubik.model.event.WXShareEvent
import com.zensalia.rubik.net.NetUtils
import com.zensalia.rubik.net.RubikApi
import com.zensalia.rubik.net.observer.BaseActivityObserver
import com.zensalia.rubik.net.model.request.BannerQueryRequest
import com.zensalia.rubik.net.model.request.TokenOnlyRequest
import com.zensalia.rubik.net.model.response.BaseResponse
import com.zensalia.rubik.view.a.BannerImageLoader
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.umeng.analytics.MobclickAgent
import com.uubee.socialshare.ShareInterceptor
import com.uubee.socialshare.ShareListener
import com.uubee.socialshare.SharePlatform
import com.uubee.socialshare.SocialShare
import com.youth.banner.listener.OnBannerListener

import kotlinx.android.synthetic.main.activity_task.*

import org.greenrobot.eventbus.Subscribe

class TaskLobbyActivity : BaseActivity() {

    /**
     * Id of the most recently tapped task, empty until the first tap. Share callbacks read it when
     * they fire, not when the share starts, so tapping another task before a share finishes makes
     * the newer id the one reported complete.
     */
    private var task_id: String = ""

    /**
     * The top list shows group 0 of the response and the bottom list shows group 1. Both must be
     * assigned in onCreate, before onResume calls getTaskList, or the lateinit access throws.
     */
    private lateinit var topAdapter: TaskHallAdapter
    private lateinit var bottomAdapter: TaskHallAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task)
        // Paired with the unregister in onDestroy, so the subscriber methods keep receiving events
        // while the screen is paused or behind another activity.
        EventBusHelper.registerIfNeeded(this)
        // FLAG_TRANSLUCENT_STATUS only exists from API 19, so older devices keep the normal status
        // bar.
        if (Build.VERSION.SDK_INT >= 19) {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        setupBackButton()
        setTitleText("任务大厅")
        //自适应界面
        adaptUI()
        //加载Banner
        loadBanner()

        // Each list gets its own manager because a LayoutManager can be attached to only one
        // RecyclerView at a time.
        var layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        var bottomLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_top.layoutManager = layoutManager
        rv_bottom.layoutManager = bottomLayoutManager
        topAdapter = TaskHallAdapter(this)
        rv_top.adapter = topAdapter
        bottomAdapter = TaskHallAdapter(this)
        rv_bottom.adapter = bottomAdapter

        // Sends the recruit click to analytics before opening RecruitActivity.
        layout_recruit.setOnClickListener { it ->
            var map = hashMapOf<String, Any>()
            map.put("_event", "taskhall_clk_recruit")
            map.put("pageName", "page_taskhall")
            map.put("title_name", "任务大厅")
            map.put("eltext", "点击收徒")
            AnalyticsTracker.trackEventWithParams(this, "task_taskhall_clk", map)

            startActivity(Intent(this, RecruitActivity::class.java))
        }

        // Both lists share one dispatch routine, and each listener reads items from the adapter it
        // was given, so a position is never looked up in the wrong list.
        adapterItemClick(topAdapter)
        adapterItemClick(bottomAdapter)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregisterIfNeeded(this)
    }

    /**
     * Any WXShareEvent on the bus completes whatever task_id holds at that moment, whichever task
     * started the share.
     */
    @Subscribe
    fun wxshareCallBack(event: WXShareEvent) {
        AnalyticsTracker.completeTask(this, task_id)
    }

    private fun adaptUI() {
        // The root width is only known after layout, so the banner height is set from a global
        // layout listener that removes itself on its first call and so runs once. Example: a 1080
        // px wide root gives (1080 * 0.42).toInt() = 453 px.
        layout_root.viewTreeObserver.addOnGlobalLayoutListener(object : android.view.ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                //获取到容器的宽度
                val width = layout_root.width
                //设置banner的高度为宽度的0.42
                val bannerHeight = (width * 0.42).toInt()
                val params = banner.layoutParams
                params.height = bannerHeight
                //移除观察者
                layout_root.viewTreeObserver.removeGlobalOnLayoutListener(this)
            }
        })
    }

    /**
     * Reloading on every resume refreshes task states after returning from a web task, the profile
     * screen or the recruit screen.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        getTaskList()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    //微信登录回调
    @Subscribe
    fun wxLoginBack(event: WXLoginEvent) {

        // Sends the login event to the bind request; a failed response only shows the server
        // message, and the session and list stay unchanged.
        RubikApi.bindWeixin(event)
                .toObservable()
                .subscribe(object : BaseActivityObserver<Any>(this) {
                    override fun onSuccess(response: BaseResponse<Any>) {
                        if (response.isSuccess) {
                            showToast("绑定微信成功！")
                            //重新刷新界面
                            val user = UserSession.getUserInfo(this@TaskLobbyActivity)
                            // Avatar and nickname from WeChat fill only fields that are null or
                            // empty, so values the user already has are never overwritten.
                            if (user.pic_url == null || "" == user.pic_url) {
                                user.pic_url = event.iconurl
                            }
                            if (user.nick_name == null || "" == user.nick_name) {
                                user.nick_name = event.name
                            }
                            // Saves the merged profile to the session before the list reload.
                            UserSession.updateUserInfo(this@TaskLobbyActivity, user)
                            getTaskList()
                        } else {
                            showToast(response.msg)
                        }
                    }
                })
    }

    /**
     * An apprentice event reloads the list so its task states update.
     */
    @Subscribe
    fun taskApprentice(event: TaskApprenticeEvent) {
        getTaskList()
    }

    private fun adapterItemClick(adapter: TaskHallAdapter) {
        adapter.setOnItemClickListener(
                object : RecyclerBaseAdapter.OnItemClickListener {
                    override fun onItemClick(viewHolder: RecyclerView.ViewHolder) {
                        // A position of -1 means the holder is no longer bound to an item, and the
                        // click is ignored.
                        val itemLayoutPosition = viewHolder.position

                        if (itemLayoutPosition != -1) {
                            // The cast assumes every item in both adapters is a TaskInfo, which
                            // holds because both are filled only from detail_list.
                            val qinfo = adapter.getItem(itemLayoutPosition) as TaskInfo
                            task_id = qinfo.task_id
                            var map = hashMapOf<String, Any>()
                            map.put("_event", "taskhall_clk_task_item")
                            map.put("pageName", "page_taskhall")
                            map.put("title_name", "任务大厅")
                            map.put("eltext", "点击完成任务")

                            map.put("value", qinfo.task_id)
                            AnalyticsTracker.trackEventWithParams(this@TaskLobbyActivity, "task_taskhall_clk", map)

                            // A config containing "http" anywhere is treated as a URL. Every other
                            // config must match one keyword exactly, and an unknown keyword does
                            // nothing beyond the analytics event already sent.
                            if (qinfo.do_task_config.indexOf("http") >= 0) {
                                val intent: Intent
                                //签到任务单独处理
                                if (qinfo.do_task_config.indexOf("page/mofang/mine/sign_in") > 0) {
                                    intent = Intent(this@TaskLobbyActivity, WebForSignActivity::class.java)
                                } else {
                                    intent = Intent(this@TaskLobbyActivity, WebActivity::class.java)
                                }
                                intent.putExtra("URL", qinfo.do_task_config)
                                startActivity(intent)
                            } else if ("perfected_information" == qinfo.do_task_config) {
                                //完善个人信息
                                startActivity(Intent(this@TaskLobbyActivity, PersonalInfoActivity::class.java))
                            } else if ("binding_wechat" == qinfo.do_task_config) {
                                //绑定微信
                                val req = SendAuth.Req()
                                req.scope = "snsapi_userinfo"
                                req.state = "wechat_sdk_微信登录"
                                // The `!!` throws if the application's WeChat API object has not
                                // been set.
                                RubikApplication.wxApi!!.sendReq(req)
                            } else if ("share_wechat" == qinfo.do_task_config) {
                                //分享微信
                                val userInfo = UserSession.getUserInfo(this@TaskLobbyActivity)
                                // The link already contains "?", so urlAddPlatform later appends
                                // the platform with "&".
                                val url = (userInfo.share_url
                                        + "?param=" + userInfo.invite_code
                                        + "&code_app=com.example.rubik")
                                shareOnly("阅读就能赚钱，你还不来试试嘛？", "阅你所想，赚你所需",
                                        url,
                                        "https://assets.example/avatar_appserver/cps/getPic.htm?fName=20180202153934696930613.png",
                                        "share_wechat", "分享微信")
                            } else if ("recomment" == qinfo.do_task_config) {
                                // Keyword "recomment" posts HomeTagEvent(1), while "watch_video"
                                // below posts HomeTagEvent(2). Both then close this screen.
                                EventBusHelper.post(HomeTagEvent(1))
                                finish()
                            } else if ("prentice" == qinfo.do_task_config) {
                                // The dialog is created on the first "prentice" tap and the same
                                // instance is reused after that.
                                if (inputCodeDialog != null) {
                                    inputCodeDialog!!.show()
                                } else {
                                    inputCodeDialog = InviteCodeInputDialog(this@TaskLobbyActivity)
                                    inputCodeDialog!!.show()
                                }
                            } else if ("share_income" == qinfo.do_task_config) {
                                //分享收入
                                val userInfo = UserSession.getUserInfo(this@TaskLobbyActivity)
                                // The income poster link carries only the invite code, so the
                                // platform parameter is later joined with "&".
                                val url = ("https://assets.example/avatar_support_server/page/mofang/share/earnings_poster1.html?param="
                                        + userInfo.invite_code)
                                shareOnly("看看资讯就能赚钱，真有这种事", "比十万块钱存银行赚得多！", url,
                                        "https://assets.example/avatar_appserver/cps/getPic.htm?fName=20180202153934696930613.png",
                                        "share_income", "分享收入")
                            } else if ("share_apprentice" == qinfo.do_task_config) {
                                //分享收徒
                                val userInfo = UserSession.getUserInfo(this@TaskLobbyActivity)
                                val url = (userInfo.share_url
                                        + "?param=" + userInfo.invite_code
                                        + "&code_app=com.example.rubik")
                                shareOnly("看新闻 玩视频 赚零花", "现在都在用这个！快来和我一起玩。", url,
                                        "https://assets.example/avatar_appserver/cps/getPic.htm?fName=20180202153934696930613.png",
                                        "share_apprentice", "分享收徒")
                            } else if ("watch_video" == qinfo.do_task_config) {
                                EventBusHelper.post(HomeTagEvent(2))
                                finish()
                            }
                        }
                    }
                }
        )
    }

    //获取任务列表
    private fun getTaskList() {
        // The list request is authenticated with the stored user number and token.
        val userInfo = UserSession.getUserInfo(this)
        val tokenOnly = TokenOnlyRequest(this)
        tokenOnly.oid_userno = userInfo.oid_userno
        tokenOnly.token = userInfo.token
        RubikApi.getHallTask(tokenOnly)
                .toObservable()
                .subscribe(object : BaseActivityObserver<TaskHallInfoList>(this) {
                    override fun onSuccess(response: BaseResponse<TaskHallInfoList>) {
                        if (response.isSuccess) {
                            // Both adapters are cleared first because this runs on every resume
                            // and event, and appending would duplicate items.
                            topAdapter.clear()
                            bottomAdapter.clear()

                            // If task_lists is empty, both lists stay cleared and the visibility
                            // of both sections is left as it was. Example: a response with one
                            // group shows or hides the top section and hides layout_day.
                            if (response.data.task_lists.size > 0) {
                                if (response.data.task_lists[0].detail_list.size > 0) {
                                    layout_new.visibility = View.VISIBLE
                                    topAdapter.addItems(response.data.task_lists[0].detail_list)
                                } else {
                                    layout_new.visibility = View.GONE
                                }

                                // The size check protects the index-1 access when the server sends
                                // only one group.
                                if (response.data.task_lists.size > 1 && response.data.task_lists[1].detail_list.size > 0) {
                                    layout_day.visibility = View.VISIBLE
                                    bottomAdapter.addItems(response.data.task_lists[1].detail_list)
                                } else {
                                    layout_day.visibility = View.GONE
                                }
                            }
                        }
                    }
                })

    }

    /**
     * Null until the first "prentice" tap creates it.
     */
    private var inputCodeDialog: InviteCodeInputDialog? = null

    private fun loadBanner() {
        val bannerQueryRequest = BannerQueryRequest(this)
        val user = UserSession.getUserInfo(this)
        // Credentials are added only for a logged-in user, and the banner type is always
        // "rubik.taskhall".
        if (user.has_login) {
            bannerQueryRequest.user_login = user.user_login
            bannerQueryRequest.oid_userno = user.oid_userno
            bannerQueryRequest.token = user.token
        }
        bannerQueryRequest.banner_type = "rubik.taskhall"
        RubikApi.queryBanners(bannerQueryRequest)
                .toObservable()
                .subscribe(object : BaseActivityObserver<BannerInfoList>(this) {
                    override fun onSuccess(response: BaseResponse<BannerInfoList>) {
                        if (response.isSuccess) {
                            showBanner(response.data.banner_list)
                        }
                    }

                    // Banner failures show a network hint mapped from the exception. getTaskList
                    // has no such override.
                    override fun onFailure(e: Throwable) {
                        showToastRes(NetUtils.getErrorHintRes(e))
                    }
                })
    }

    /**
     * A null or empty list hides the banner and stops autoplay. Otherwise the slides advance every
     * 4000 ms.
     */
    fun showBanner(images: List<BannerInfo>?) {
        if (null != images && !images.isEmpty()) {
            banner.visibility = View.VISIBLE
            banner.setImageLoader(BannerImageLoader())
            banner.setIndicatorGravity(6)
            banner.setDelayTime(4000)
            banner.setImages(formatBanner(images))
            banner.setOnBannerListener(object : OnBannerListener {
                override fun OnBannerListener(i: Int) {
                    if (null != images && !images.isEmpty()) {
                        // Index i lines up with image i because formatBanner keeps the list order.
                        val banner = images[i]
                        if (banner != null && banner.getUrl() != null) {
                            val cb = object : LoginCallback {
                                override fun onLoggedIn() {
                                    val intent = Intent(this@TaskLobbyActivity, WebActivity::class.java)
                                    intent.putExtra("TITLE", banner.getTopic())
                                    intent.putExtra("URL", banner.getUrl())
                                    startActivity(intent)
                                }
                            }

                            // Only a pre_action equal to "login" goes through LoginChecker with
                            // the callback. Null or any other value opens the page at once.
                            if (banner.getPre_action() != null && "login" == banner.getPre_action()) {
                                LoginChecker.checkLogin(this@TaskLobbyActivity, cb)
                            } else {
                                cb.onLoggedIn()
                            }
                        }
                    }
                }
            })
            banner.start()
        } else {
            banner.visibility = View.GONE
            banner.stopAutoPlay()
        }
    }

    /**
     * Maps each banner to its image string in list order, so carousel positions match banner
     * indexes.
     */
    fun formatBanner(images: List<BannerInfo>): List<String> {
        val result = ArrayList<String>()
        for (i in 0..images.size - 1) {
            result.add(images[i].getImage())
        }
        return result
    }

    /**
     * Shows the share dialog on the UI thread and intercepts every platform choice. The
     * interceptor records an analytics event with the platform and channel, then shares the URL
     * tagged by urlAddPlatform itself. After posting the dialog, a listener is registered that
     * toasts and completes task_id on success.
     */
    fun shareOnly(title: String, content: String, url: String, urlImage: String, event: String, eltext: String) {

        runOnUiThread {
            SocialShare.showShareDialog(this@TaskLobbyActivity, title, content, url, urlImage, object : ShareInterceptor {
                override fun shouldIntercept(shareTitle: String, shareContent: String,
                                             shareUrl: String, shareImage: String,
                                             platform: SharePlatform?): Boolean {
                    // A null platform or any platform other than these four is recorded as an
                    // empty value.
                    var platformStr = ""
//                 发送统计事件
                    if (platform != null) {
                        platformStr = when (platform) {
                            SharePlatform.WECHAT -> "wechat"
                            SharePlatform.WXCIRCLE -> "wxcircle"
                            SharePlatform.QQ -> "qq"
                            SharePlatform.QZONE -> "qzone"
                            else -> ""
                        }
                    }
                    // The install channel is attached so share events can be split by distribution
                    // channel.
                    val channel = ChannelUtil.getChannel(this@TaskLobbyActivity)
                    var map = hashMapOf<String, Any>()
                    map.put("eltext", eltext)
                    map.put("value", platformStr)
                    map.put("channel_name", channel)
                    AnalyticsTracker.trackEventWithParams(this@TaskLobbyActivity, event, map)
                    //使用修改后的链接
                    SocialShare.shareToPlatform(this@TaskLobbyActivity, title, content, urlAddPlatform(url, platform), urlImage, platform)
                    // Returns true after the interceptor has already issued the share with the
                    // modified URL.
                    return true
                }
            })
        }

        // Failure and cancel are ignored, so only a successful share completes the task.
        SocialShare.setShareListener(object : ShareListener {
            override fun onShareSuccess(sharePlatform: SharePlatform) {
                Toast.makeText(this@TaskLobbyActivity,
                        "分享成功", Toast.LENGTH_SHORT).show()
                AnalyticsTracker.completeTask(this@TaskLobbyActivity, task_id)
            }

            override fun onShareFailure(sharePlatform: SharePlatform) {}

            override fun onShareCancel(sharePlatform: SharePlatform) {}
        })

    }

    /**
     * Appends a numeric platform code, using "&" if the URL already has a query and "?" otherwise.
     * Example: "a?param=X" with QQ becomes "a?param=X&platform=3", and a null platform gives
     * platform=0.
     */
    private fun urlAddPlatform(url: String, platform: SharePlatform?): String {
        val result = StringBuffer(url)
        if (url.contains("?")) {
            result.append("&")
        } else {
            result.append("?")
        }
        result.append("platform=")
        when (platform) {
            SharePlatform.WECHAT -> result.append("1")
            SharePlatform.WXCIRCLE -> result.append("2")
            SharePlatform.QQ -> result.append("3")
            SharePlatform.QZONE -> result.append("4")
            else -> result.append("0")
        }
        return result.toString()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is forwarded to SocialShare, so share flows that return through
        // this activity reach its handling.
        SocialShare.onActivityResult(requestCode, resultCode, data)
    }
}
