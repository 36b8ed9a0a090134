/*
 * Runs a recruiting screen that offers three ways to invite: an invite code, a QR poster and a
 * shared link. It also shows apprentice counts, a ranking list and a banner loaded from the
 * server. onCreate wires the clicks, sizes the banner from the root width and fills in the invite
 * code from the stored user info. It then starts three independent requests (rank type "1", the
 * count detail and the banner list), whose observers write their results straight into views.
 * onClick drives two tab groups and the actions, and codeType, set by the method tabs, later
 * decides what btn_code does. Sharing goes through shareOnly, and the event-bus registration made
 * in onCreate is undone in onDestroy.
 */
package com.zensalia.rubik.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.zensalia.rubik.R
import com.zensalia.rubik.adapter.ApprenticeRankAdapter
import com.zensalia.rubik.login.LoginCallback
import com.zensalia.rubik.login.LoginChecker
import com.zensalia.rubik.dialog.InviteCodeInputDialog
import com.zensalia.rubik.dialog.QrCodeDialog
import com.zensalia.rubik.dialog.RecruitRuleDialog
import com.zensalia.rubik.helper.AnalyticsTracker
import com.zensalia.rubik.helper.ChannelUtil
import com.zensalia.rubik.helper.EventBusHelper
import com.zensalia.rubik.helper.UserSession
import com.zensalia.rubik.model.domain.ApprenticeRankList
import com.zensalia.rubik.model.domain.BannerInfo
import com.zensalia.rubik.model.domain.BannerInfoList
import com.zensalia.rubik.model.domain.PrenticeDetail
import com.zensalia.rubik.model.event.WXShareEvent
import com.zensalia.rubik.net.NetUtils
import com.zensalia.rubik.net.RubikApi
import com.zensalia.rubik.net.model.request.ApprenticeRankRequest
import com.zensalia.rubik.net.model.request.BannerQueryRequest
import com.zensalia.rubik.net.model.request.TokenOnlyRequest
import com.zensalia.rubik.net.model.response.BaseResponse
import com.zensalia.rubik.net.observer.BaseActivityObserver
import com.zensalia.rubik.view.a.BannerImageLoader
import com.umeng.analytics.MobclickAgent
import com.uubee.socialshare.ShareInterceptor
import com.uubee.socialshare.ShareListener
import com.uubee.socialshare.SharePlatform
import com.uubee.socialshare.SocialShare
import com.youth.banner.Banner
import org.greenrobot.eventbus.Subscribe

/**
 * 收徒界面
 */
class RecruitActivity : BaseActivity(), View.OnClickListener {

    /**
     * The three dialog fields start null, are built on the first matching click and are then
     * reused with show. The QR dialog keeps the URL it was built with, so later changes to the
     * stored user info don't reach an already built poster.
     */
    private  var qrcodeDialog: QrCodeDialog?=null
    private var inviteCodeDialog: InviteCodeInputDialog? = null
    private var ruleDialog: RecruitRuleDialog? = null
    /**
     * Assigned in onCreate before the first getPrenticeRank call; the rank callbacks use it, so it
     * must be set before any rank request is started.
     */
    private lateinit var rankAdapter: ApprenticeRankAdapter
    /**
     * Starts empty, and only "2" selects the QR branch in the btn_code handler, so any other
     * value, the empty start included, makes btn_code share the link.
     */
    private var codeType = ""//码类型，1：邀请码；2：二维码；3.分享邀请
    /**
     * Read from user info in onCreate and copied to the clipboard by the layout_invite_code
     * branch; the share URLs read invite_code from user info again instead of using this field.
     */
    private var inviteCode = ""//邀请码
    private var taskId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recruit)
        // Registration is needed for wxshareCallBack to receive events and is paired with
        // unregisterIfNeeded in onDestroy.
        EventBusHelper.registerIfNeeded(this)
        // FLAG_TRANSLUCENT_STATUS was added in API 19, so the flag is only set from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        setupBackButton()
        setTitleText("收徒")
        setListener()
        // Only registers a layout listener; the banner height is applied later, on the first
        // global layout pass.
        adjustBannerHeight()

        // Preselects the invite-code method tab and the explain tab text; the onClick branches
        // flip these selection flags afterwards.
        findViewById<TextView>(R.id.tv_invite).isSelected = true
        findViewById<TextView>(R.id.tv_explain).isSelected = true
        val info = UserSession.getUserInfo(this)
        inviteCode = info.invite_code
        findViewById<TextView>(R.id.tv_invite_code).text = inviteCode
        // A user whose apprentice_flag is "1" gets no tv_input view, so the invite-code input
        // dialog can't be opened from this screen.
        if ("1" == info.apprentice_flag) {
            findViewById<TextView>(R.id.tv_input).visibility = View.GONE
        }

        //初始化排行列表
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_rank).layoutManager = layoutManager
        rankAdapter = ApprenticeRankAdapter(this)
        findViewById<RecyclerView>(R.id.rv_rank).adapter = rankAdapter
        // Loads rank type "1", the same type the son tab requests; the three requests here are
        // independent and their callbacks may arrive in any order.
        getPrenticeRank("1")
        getPrenticeDetail()
        loadBanner()
    }

    override fun onResume() {
        super.onResume()
        // The analytics session calls are paired with onPause so the page time is tracked between
        // them.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregisterIfNeeded(this)
        // The QR dialog exists only if the poster was generated, hence the safe call.
        qrcodeDialog?.recycleResources()
    }

    /**
     * EventBus calls this for each WXShareEvent while the activity is registered, on the posting
     * thread since no thread mode is given. It reports the same "share" task as onShareSuccess in
     * shareOnly.
     */
    @Subscribe
    fun wxshareCallBack(event: WXShareEvent) {
        AnalyticsTracker.completeTask(this, "share")
    }

    /**
     * Every view registered here routes to onClick, which dispatches on view id; a view added here
     * without a matching branch is silently ignored by the when.
     */
    private fun setListener() {
        findViewById<LinearLayout>(R.id.layout_code).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_qrcode).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_share).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_explain).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_son).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_grandson).setOnClickListener(this)
        findViewById<Button>(R.id.btn_code).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_invite_code).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_input).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_son_count).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_gradson_count).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_recruit_bottom).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_rule).setOnClickListener(this)
    }

    /**
     * Each tab branch sets all three selection flags and underline colors of its group, so exactly
     * one tab looks active. Every branch logs an event under "recruit_clk_all", with "_event"
     * telling the clicks apart.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_son -> {
                //切换收徒标签
                findViewById<TextView>(R.id.tv_son).isSelected = true
                findViewById<TextView>(R.id.tv_grandson).isSelected = false
                findViewById<TextView>(R.id.tv_explain).isSelected = false
                findViewById<View>(R.id.line_son).setBackgroundColor(resources.getColor(R.color.commen_red))
                findViewById<View>(R.id.line_grandson).setBackgroundColor(resources.getColor(R.color.line_common_light))
                findViewById<View>(R.id.line_explain).setBackgroundColor(resources.getColor(R.color.line_common_light))
                findViewById<FrameLayout>(R.id.layout_explain_desc).visibility = View.GONE
                // Showing the rank panel also hides the explain panel, so the two panels never
                // show together.
                findViewById<LinearLayout>(R.id.layout_rank).visibility = View.VISIBLE
                //更新标题
                findViewById<TextView>(R.id.tv_type).text = "徒弟"
                //获取徒弟排行榜
                getPrenticeRank("1")

                val analyticsMap = HashMap<String, Any>()
                analyticsMap["_event"] = "recruit_clk_son"
                analyticsMap["pageName"] = "page_recruit_home"
                analyticsMap["title_name"] = "收徒页面"
                analyticsMap["eltext"] = "徒弟排行榜"
                AnalyticsTracker.trackEventWithParams(this, "recruit_clk_all", analyticsMap)
            }
            R.id.layout_grandson -> {
                //切换收徒标签
                findViewById<TextView>(R.id.tv_explain).isSelected = false
                findViewById<TextView>(R.id.tv_son).isSelected = false
                findViewById<TextView>(R.id.tv_grandson).isSelected = true
                findViewById<View>(R.id.line_explain).setBackgroundColor(resources.getColor(R.color.line_common_light))
                findViewById<View>(R.id.line_son).setBackgroundColor(resources.getColor(R.color.line_common_light))
                findViewById<View>(R.id.line_grandson).setBackgroundColor(resources.getColor(R.color.commen_red))
                findViewById<FrameLayout>(R.id.layout_explain_desc).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_rank).visibility = View.VISIBLE
                //更新标题
                findViewById<TextView>(R.id.tv_type).text = "徒孙"
                //获取徒孙排行榜
                getPrenticeRank("2")

                val analyticsMap = HashMap<String, Any>()
                analyticsMap["_event"] = "recruit_clk_gradson"
                analyticsMap["pageName"] = "page_recruit_home"
                analyticsMap["title_name"] = "收徒页面"
                analyticsMap["eltext"] = "徒孙排行榜"
                AnalyticsTracker.trackEventWithParams(this, "recruit_clk_all", analyticsMap)
            }
            R.id.layout_explain -> {
                findViewById<TextView>(R.id.tv_son).isSelected = false
                findViewById<TextView>(R.id.tv_grandson).isSelected = false
                findViewById<TextView>(R.id.tv_explain).isSelected = true
                findViewById<View>(R.id.line_son).setBackgroundColor(resources.getColor(R.color.line_common_light))
                findViewById<View>(R.id.line_grandson).setBackgroundColor(resources.getColor(R.color.line_common_light))
                findViewById<View>(R.id.line_explain).setBackgroundColor(resources.getColor(R.color.commen_red))
                // No request is made here; the rank list is only hidden and keeps its last loaded
                // rows.
                findViewById<FrameLayout>(R.id.layout_explain_desc).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_rank).visibility = View.GONE

                val analyticsMap = HashMap<String, Any>()
                analyticsMap["_event"] = "recruit_clk_explain"
                analyticsMap["pageName"] = "page_recruit_home"
                analyticsMap["title_name"] = "收徒页面"
                analyticsMap["eltext"] = "活动说明"
                AnalyticsTracker.trackEventWithParams(this, "recruit_clk_all", analyticsMap)
            }
            R.id.layout_code -> {
                //切换收徒方式
                codeType = "1"
                findViewById<TextView>(R.id.tv_invite).isSelected = true
                findViewById<TextView>(R.id.tv_qrcode).isSelected = false
                findViewById<TextView>(R.id.tv_share).isSelected = false
                findViewById<View>(R.id.line_invite_code).setBackgroundColor(resources.getColor(R.color.commen_red))
                findViewById<LinearLayout>(R.id.layout_input).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_invite_code).visibility = View.VISIBLE
                findViewById<View>(R.id.line_qrcode).setBackgroundColor(resources.getColor(R.color.line_common_light))
                findViewById<View>(R.id.line_share).setBackgroundColor(resources.getColor(R.color.line_common_light))
                findViewById<Button>(R.id.btn_code).visibility = View.GONE
                findViewById<TextView>(R.id.tv_code_desc).text = "分享邀请码给好友，好友输入后即成为您的徒弟"

                val analyticsMap = HashMap<String, Any>()
                analyticsMap["_event"] = "recruit_clk_invite"
                analyticsMap["pageName"] = "page_recruit_home"
                analyticsMap["title_name"] = "收徒页面"
                analyticsMap["eltext"] = "邀请码邀请"
                AnalyticsTracker.trackEventWithParams(this, "recruit_clk_all", analyticsMap)
            }
            R.id.layout_qrcode -> {
                //切换收徒方式
                codeType = "2"
                findViewById<TextView>(R.id.tv_invite).isSelected = false
                findViewById<TextView>(R.id.tv_qrcode).isSelected = true
                findViewById<TextView>(R.id.tv_share).isSelected = false
                findViewById<View>(R.id.line_invite_code).setBackgroundColor(resources.getColor(R.color.line_common_light))
                findViewById<View>(R.id.line_share).setBackgroundColor(resources.getColor(R.color.line_common_light))
                findViewById<View>(R.id.line_qrcode).setBackgroundColor(resources.getColor(R.color.commen_red))
                findViewById<Button>(R.id.btn_code).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_input).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_invite_code).visibility = View.GONE
                findViewById<TextView>(R.id.tv_code_desc).text = "分享二维码海报给好友，好友注册后即成为您的徒弟"
                findViewById<Button>(R.id.btn_code).text = "生成二维码海报"

                val analyticsMap = HashMap<String, Any>()
                analyticsMap["_event"] = "recruit_clk_qrcode"
                analyticsMap["pageName"] = "page_recruit_home"
                analyticsMap["title_name"] = "收徒页面"
                analyticsMap["eltext"] = "二维码邀请"
                AnalyticsTracker.trackEventWithParams(this, "recruit_clk_all", analyticsMap)
            }
            R.id.layout_share -> {
                //切换收徒方式
                codeType = "3"
                findViewById<TextView>(R.id.tv_invite).isSelected = false
                findViewById<TextView>(R.id.tv_qrcode).isSelected = false
                findViewById<TextView>(R.id.tv_share).isSelected = true
                findViewById<View>(R.id.line_invite_code).setBackgroundColor(resources.getColor(R.color.line_common_light))
                findViewById<View>(R.id.line_qrcode).setBackgroundColor(resources.getColor(R.color.line_common_light))
                findViewById<View>(R.id.line_share).setBackgroundColor(resources.getColor(R.color.commen_red))
                findViewById<LinearLayout>(R.id.layout_input).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_invite_code).visibility = View.GONE
                findViewById<Button>(R.id.btn_code).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_code_desc).text = "分享本链接给好友，好友注册后即成为您的徒弟"
                findViewById<Button>(R.id.btn_code).text = "马上分享收徒"

                val analyticsMap = HashMap<String, Any>()
                analyticsMap["_event"] = "recruit_clk_share"
                analyticsMap["pageName"] = "page_recruit_home"
                analyticsMap["title_name"] = "收徒页面"
                analyticsMap["eltext"] = "分享邀请"
                AnalyticsTracker.trackEventWithParams(this, "recruit_clk_all", analyticsMap)
            }
            R.id.tv_input -> {
                val analyticsMap = HashMap<String, Any>()
                analyticsMap["_event"] = "recruit_clk_input"
                analyticsMap["pageName"] = "page_recruit_home"
                analyticsMap["title_name"] = "收徒页面"
                analyticsMap["eltext"] = "输入邀请码"
                AnalyticsTracker.trackEventWithParams(this, "recruit_clk_all", analyticsMap)

                // Lazily builds the input dialog once and reuses it on later taps.
                if (inviteCodeDialog != null) {
                    inviteCodeDialog?.show()
                } else {
                    inviteCodeDialog = InviteCodeInputDialog(this)
                    inviteCodeDialog?.show()
                }
            }
            R.id.layout_invite_code -> {
                //复制邀请码
                val analyticsMap = HashMap<String, Any>()
                analyticsMap["_event"] = "recruit_clk_copy"
                analyticsMap["pageName"] = "page_recruit_home"
                analyticsMap["title_name"] = "收徒页面"
                analyticsMap["eltext"] = "复制邀请码"
                AnalyticsTracker.trackEventWithParams(this, "recruit_clk_all", analyticsMap)

                // Setting text replaces the whole clip with the plain invite code; the toast is
                // shown right after and does not check the result.
                val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmb.text = inviteCode
                showToast("邀请码已复制成功！")
            }
            R.id.layout_son_count -> {
                val analyticsMap = HashMap<String, Any>()
                analyticsMap["_event"] = "recruit_clk_son_count"
                analyticsMap["pageName"] = "page_recruit_home"
                analyticsMap["title_name"] = "收徒页面"
                analyticsMap["eltext"] = "徒弟数量点击查看"
                AnalyticsTracker.trackEventWithParams(this, "recruit_clk_all", analyticsMap)

                // Both count tiles open the same list screen; only the "type" extra differs, "son"
                // here and "grandson" in the next branch.
                val intent = Intent(this, RecruitListActivity::class.java)
                intent.putExtra("type", "son")
                startActivity(intent)
            }
            R.id.layout_gradson_count -> {
                val analyticsMap = HashMap<String, Any>()
                analyticsMap["_event"] = "recruit_clk_grandson_count"
                analyticsMap["pageName"] = "page_recruit_home"
                analyticsMap["title_name"] = "收徒页面"
                analyticsMap["eltext"] = "徒孙数量点击查看"
                AnalyticsTracker.trackEventWithParams(this, "recruit_clk_all", analyticsMap)

                val intent = Intent(this, RecruitListActivity::class.java)
                intent.putExtra("type", "grandson")
                startActivity(intent)
            }
            R.id.btn_code -> {
                //点击分享或生成二维码海报
                if ("2" == codeType) {
                    //点击生成二维码海报
                    val analyticsMap = HashMap<String, Any>()
                    analyticsMap["_event"] = "recruit_clk_qrcode_dialog"
                    analyticsMap["pageName"] = "page_recruit_home"
                    analyticsMap["title_name"] = "收徒页面"
                    analyticsMap["eltext"] = "生成二维码海报"
                    AnalyticsTracker.trackEventWithParams(this, "recruit_clk_all", analyticsMap)
                    // A poster already built is shown again as it was, without rebuilding the URL.
                    if(null!=qrcodeDialog){
                        qrcodeDialog?.show()
                    } else {
                        val user = UserSession.getUserInfo(this)
                        // With share_url "<share_url>" and invite_code "AB12" this gives
                        // "<share_url>?param=AB12&code_app=com.zensalia.rubik".
                        val codeUrl = "${user.share_url}?param=${user.invite_code}&code_app=com.zensalia.rubik"
                        qrcodeDialog = QrCodeDialog(this, codeUrl)
                        qrcodeDialog?.show()
                    }

                } else {
                    val analyticsMap = HashMap<String, Any>()
                    analyticsMap["_event"] = "recruit_clk_share"
                    analyticsMap["pageName"] = "page_recruit_home"
                    analyticsMap["title_name"] = "收徒页面"
                    analyticsMap["eltext"] = "点击分享"
                    AnalyticsTracker.trackEventWithParams(this, "recruit_clk_all", analyticsMap)
                    val user = UserSession.getUserInfo(this)
                    // The URL passed here has no platform tag; shareOnly's interceptor appends it
                    // once the user picks a platform.
                    shareOnly("看新闻 玩视频 赚零花", "现在都在用这个！快来和我一起玩。", "${user.share_url}?param=${user.invite_code}&code_app=com.zensalia.rubik", "https://avatar.example/avatar_appserver/cps/getPic.htm?fName=20180202153934696930613.png")
                }
            }
            R.id.tv_rule -> {
                // Same lazy build-once-then-reuse pattern as the other dialogs.
                if (ruleDialog != null) {
                    ruleDialog?.show()
                } else {
                    ruleDialog = RecruitRuleDialog(this)
                    ruleDialog?.show()
                }
            }
            R.id.tv_recruit_bottom -> {
                val analyticsMap = HashMap<String, Any>()
                analyticsMap["_event"] = "recruit_clk_share"
                analyticsMap["pageName"] = "page_recruit_home"
                analyticsMap["title_name"] = "收徒页面"
                analyticsMap["eltext"] = "点击分享"
                AnalyticsTracker.trackEventWithParams(this, "recruit_clk_all", analyticsMap)

                val user = UserSession.getUserInfo(this)
                // The bottom button always shares the link, whatever codeType currently is.
                shareOnly("看新闻 玩视频 赚零花", "现在都在用这个！快来和我一起玩。", "${user.share_url}?param=${user.invite_code}&code_app=com.zensalia.rubik", "https://avatar.example/avatar_appserver/cps/getPic.htm?fName=20180202153934696930613.png")
            }
        }
    }

    /**
     * 动态调整banner高度
     */
    private fun adjustBannerHeight() {
        // The root width is only known after layout, so the height is set from inside a global
        // layout callback.
        findViewById<LinearLayout>(R.id.layout_root).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val width = findViewById<LinearLayout>(R.id.layout_root).width
                // The banner height is 21% of the root width and is truncated to an int, for
                // example 1080 px wide gives 226.8, which becomes 226.
                val height = (width * 0.21).toInt()
                findViewById<Banner>(R.id.banner).layoutParams.height = height
                // The listener removes itself, so the height is computed only on the first layout
                // pass and not on every later one.
                findViewById<LinearLayout>(R.id.layout_root).viewTreeObserver.removeGlobalOnLayoutListener(this)
            }
        })
    }

    /**
     * 获取收徒数量
     */
    private fun getPrenticeDetail() {
        val user = UserSession.getUserInfo(this)
        val req = TokenOnlyRequest(this)
        req.oid_userno = user.oid_userno
        req.token = user.token

        // The request needs the user's number and token. On success the two counts are written as
        // strings straight into their text views, while a response without isSuccess leaves the
        // old text.
        RubikApi.getApprenticeDetails(req).toObservable().subscribe(object : BaseActivityObserver<PrenticeDetail>(this) {

            override fun onSuccess(t: BaseResponse<PrenticeDetail>) {
                if (t.isSuccess) {
                    findViewById<TextView>(R.id.tv_son_count).text = t.data.prentice_number
                    findViewById<TextView>(R.id.tv_gradson_count).text = t.data.disciple_number
                }
            }
        })
    }

    /**
     * 获取徒弟徒孙排行榜
     */
    private fun getPrenticeRank(type: String) {
        // Only page 1 with pageSize 30 is ever requested, so this screen shows at most the rows
        // the server returns for that page.
        val user = UserSession.getUserInfo(this)
        val req = ApprenticeRankRequest(this)
        req.oid_userno = user.oid_userno
        req.token = user.token
        req.page = 1
        req.pageSize = 30
        req.type = type

        RubikApi.getApprenticeRank(req).toObservable().subscribe(object : BaseActivityObserver<ApprenticeRankList>(this) {

            override fun onSuccess(t: BaseResponse<ApprenticeRankList>) {
                if (t.isSuccess) {
                    // The old rows are cleared first. An empty result sets the adapter's empty
                    // flag instead of adding rows.
                    rankAdapter.clear()
                    if (t.data.prentice_rank_lists.size > 0) {
                        rankAdapter.addItems(t.data.prentice_rank_lists)
                    } else {
                        rankAdapter.setShowEmpty(true)
                    }
                } else {
                    // A business failure shows the server's message and leaves the current rows in
                    // place.
                    showToast(t.msg)
                }
            }
        })
    }

    //获取banner内容
    private fun loadBanner() {
        val request = BannerQueryRequest(this)
        val user = UserSession.getUserInfo(this)
        // Login fields are sent only for a logged-in user; otherwise the request carries only
        // banner_type.
        if (user.has_login) {
            request.user_login = user.user_login
            request.oid_userno = user.oid_userno
            request.token = user.token
        }
        request.banner_type = "rubik.prentice.banner"
        RubikApi.queryBanners(request).toObservable().subscribe(object : BaseActivityObserver<BannerInfoList>(this) {
            override fun onSuccess(t: BaseResponse<BannerInfoList>) {
                if (t.isSuccess) {
                    showBanner(t.data.banner_list)
                }
            }

            // Only the banner request overrides onFailure here; it shows a hint resource chosen
            // from the throwable.
            override fun onFailure(e: Throwable) {
                showToastRes(NetUtils.getErrorHintRes(e))
            }
        })
    }

    /***
     * 初始化Banner数据
     */
    fun showBanner(images: List<BannerInfo>?) {
        // A null or empty list hides the banner and stops any running autoplay, then returns
        // before any setup.
        if (images == null || images.isEmpty()) {
            findViewById<Banner>(R.id.banner).visibility = View.GONE
            findViewById<Banner>(R.id.banner).stopAutoPlay()
            return
        }

        findViewById<Banner>(R.id.banner).visibility = View.VISIBLE
        findViewById<Banner>(R.id.banner).setImageLoader(BannerImageLoader())
        findViewById<Banner>(R.id.banner).setIndicatorGravity(6)
        findViewById<Banner>(R.id.banner).setDelayTime(4000)
        // The image strings keep the order of images, so a click position pos indexes the same
        // BannerInfo in images.
        findViewById<Banner>(R.id.banner).setImages(formatBanner(images))
        findViewById<Banner>(R.id.banner).setOnBannerListener { pos ->
            if (images != null && !images.isEmpty()) {
                val banner = images[pos]
                // Banners without a url ignore clicks.
                if (banner != null && banner.url != null) {
                    val callback = object : LoginCallback {
                        override fun onLoggedIn() {
                            val intent = Intent(this@RecruitActivity, WebActivity::class.java)
                            intent.putExtra("TITLE", banner.topic)
                            intent.putExtra("URL", banner.url)
                            startActivity(intent)
                        }
                    }
                    // A pre_action of "login" sends the WebActivity launch through LoginChecker
                    // with the callback; any other value, null included, launches it at once.
                    if (banner.pre_action != null && "login" == banner.pre_action) {
                        LoginChecker.checkLogin(this, callback)
                    } else {
                        callback.onLoggedIn()
                    }
                }
            }
        }
        // start is called after the loader, timing, images and listener are set.
        findViewById<Banner>(R.id.banner).start()
    }

    /**
     * Maps each banner to its image field in order; an empty list gives an empty range 0..-1 and
     * an empty result.
     */
    fun formatBanner(images: List<BannerInfo>): List<String> {
        val list = ArrayList<String>()

        for (i in 0..images.size - 1) {
            list.add(images[i].image)
        }
        return list
    }

    /**
     * 只分享
     *
     * @param title    标题
     * @param content  描述
     * @param url      跳转地址
     * @param urlImage 图片地址
     */
    fun shareOnly(title: String, content: String, url: String, urlImage: String) {
        // On the main thread runOnUiThread runs the block at once, so the dialog is shown before
        // setShareListener below is called; share results arrive after that.
        runOnUiThread {
            val interceptor = object : ShareInterceptor {
                override fun shouldIntercept(shareTitle: String, shareContent: String, shareUrl: String, shareImage: String, platform: SharePlatform?): Boolean {

                    val item: String
                    // Maps the chosen platform to an analytics name; a null platform or any other
                    // platform is logged as "".
                    if (platform == null) {
                        item = ""
                    } else {
                        item = when (platform) {
                            SharePlatform.WECHAT -> "wechat"
                            SharePlatform.WXCIRCLE -> "wxcircle"
                            SharePlatform.QQ -> "qq"
                            SharePlatform.QZONE -> "qzone"
                            else -> ""
                        }
                    }
                    // Every platform choice is logged with the app channel before the share
                    // starts, so the event also counts shares that later fail or are cancelled.
                    val channel = ChannelUtil.getChannel(this@RecruitActivity)
                    val analyticsMap = HashMap<String, Any>()
                    analyticsMap["eltext"] = "分享收徒"
                    analyticsMap["value"] = item
                    analyticsMap["channel_name"] = channel
                    AnalyticsTracker.trackEventWithParams(this@RecruitActivity, "share_apprentice", analyticsMap)
                    // The interceptor shares by itself with the platform-tagged URL and returns true;
                    // a null platform is left to the dialog. The url handed to showShareDialog
                    // below is the untagged one.
                    if (platform == null) return false
                    SocialShare.shareToPlatform(this@RecruitActivity, title, content, urlAddPlatform(url, platform), urlImage, platform)
                    return true
                }
            }
            SocialShare.showShareDialog(this@RecruitActivity, title, content, url, urlImage, interceptor)
        }
        // Each call installs a new listener object. Success shows a toast and reports the "share"
        // task, while failure and cancel do nothing.
        SocialShare.setShareListener(object : ShareListener {
            override fun onShareSuccess(platform: SharePlatform) {
                Toast.makeText(this@RecruitActivity, "分享成功", Toast.LENGTH_SHORT).show()
                AnalyticsTracker.completeTask(this@RecruitActivity, "share")
            }

            override fun onShareFailure(platform: SharePlatform) {

            }

            override fun onShareCancel(platform: SharePlatform) {

            }

        })
    }

    /**
     * 分享链接加上平台标识
     */
    private fun urlAddPlatform(url: String, platform: SharePlatform): String {
        // Appends a numeric platform code to the share URL.
        val sb = StringBuffer(url)
        // The separator depends on whether the URL already has a query. The share URLs built here
        // always contain "?param=", so a WeChat share ends with
        // "&code_app=com.zensalia.rubik&platform=1".
        sb.append(if (url.contains("?")) "&" else "?")
        sb.append("platform=")
        when (platform) {
            SharePlatform.WECHAT -> sb.append("1")
            SharePlatform.WXCIRCLE -> sb.append("2")
            SharePlatform.QQ -> sb.append("3")
            // Platforms other than these four get platform=0.
            SharePlatform.QZONE -> sb.append("4")
            else -> sb.append("0")
        }
        return sb.toString()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to SocialShare after the base class handles it, so share flows
        // that return through an activity result can finish.
        SocialShare.onActivityResult(requestCode, resultCode, data)
    }

}
