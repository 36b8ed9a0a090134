/*
 * Shows the profile tab from the stored session and routes its rows to other screens. showUser
 * reads UserSession on each resume and each time the tab is shown again, and fills in the name and
 * avatar. For a logged-in user it also starts a member-info request, and showMoney writes the
 * result into the coin and cash fields. onClick sends most entries through afterLogin, which
 * defers the action through LoginChecker until a login exists. The wallet entry reuses
 * loadMemberInfo with openWallet set, so the freshly loaded info is passed to the wallet screen.
 */
package com.zensalia.rubik.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zensalia.rubik.R
import com.zensalia.rubik.activity.LoginActivity
import com.zensalia.rubik.activity.LookRecordActivity
import com.zensalia.rubik.activity.MyPacketActivity
import com.zensalia.rubik.activity.OpinionActivity
import com.zensalia.rubik.activity.PersonalInfoActivity
import com.zensalia.rubik.activity.RecruitActivity
import com.zensalia.rubik.activity.SaveArticleActivity
import com.zensalia.rubik.activity.SettingsActivity
import com.zensalia.rubik.activity.TaskLobbyActivity
import com.zensalia.rubik.helper.UserSession
import com.zensalia.rubik.login.LoginCallback
import com.zensalia.rubik.login.LoginChecker
import com.zensalia.rubik.model.domain.MemberInfo
import com.zensalia.rubik.net.NetUtils
import com.zensalia.rubik.net.RubikApi
import com.zensalia.rubik.net.model.request.TokenOnlyRequest
import com.zensalia.rubik.net.model.response.BaseResponse
import com.zensalia.rubik.net.observer.BaseActivityObserver

/**
 * The "mine" tab: the logged-in user (avatar, nick name, and the coins and cash of the member info
 * 9117) or a login entry, and the entries to the wallet, task hall, recruiting, browsing history,
 * saved articles, personal info, feedback and settings. Every entry except settings needs a login
 * first.
 */
class MineFragment : BaseFragment(), View.OnClickListener {

    companion object {
        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The user row and the eight entry rows share this fragment as click listener, and onClick
        // tells them apart by id, so an id added here also needs a branch there.
        val entries = intArrayOf(R.id.layout_user, R.id.layout_wallet, R.id.layout_task, R.id.layout_recruit,
                R.id.layout_history, R.id.layout_save, R.id.layout_personal, R.id.layout_opinion, R.id.layout_settings)
        for (id in entries) {
            view.findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a login, logout or profile change made in another activity
        // appears on return. Each call while logged in also fires a new member-info request.
        showUser()
    }

    /**
     * The tabs are hidden and shown rather than paused, so the user is shown again on each return
     * to this tab (e.g. after logging in or out elsewhere).
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            showUser()
        }
    }

    private fun showUser() {
        // A null view means nothing is drawn.
        val root = view ?: return
        val user = UserSession.getUserInfo(requireActivity())
        val nameView = root.findViewById<TextView>(R.id.tv_user_name)
        val moneyView = root.findViewById<View>(R.id.layout_money)
        val avatarView = root.findViewById<ImageView>(R.id.iv_avatar)
        if (user.has_login) {
            // An empty nick name falls back to the login name, e.g. nick_name "" and user_login
            // "abc" shows "abc".
            nameView.text = if (TextUtils.isEmpty(user.nick_name)) user.user_login else user.nick_name
            moneyView.visibility = View.VISIBLE
            // Silent refresh: the wallet is not opened, and the coin and cash fields keep their
            // earlier text until the response arrives.
            loadMemberInfo(false)
            if (TextUtils.isEmpty(user.pic_url)) {
                avatarView.setImageResource(R.drawable.ic_avatar_default)
            } else {
                // Glide crops the avatar to a circle and shows the default image while the URL
                // loads; Glide.with(this) ties the request to this fragment's lifecycle.
                Glide.with(this).load(user.pic_url).apply(RequestOptions.circleCropTransform()
                        .placeholder(R.drawable.ic_avatar_default)).into(avatarView)
            }
        } else {
            // Logged out, the name field becomes the login prompt and the money row is hidden, so
            // coins from an earlier session are not visible.
            nameView.setText(R.string.mine_login_entry)
            moneyView.visibility = View.GONE
            avatarView.setImageResource(R.drawable.ic_avatar_default)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_user -> {
                // The user row reads the session itself instead of using afterLogin, and when
                // logged out it opens LoginActivity directly without registering a pending action.
                if (UserSession.getUserInfo(requireActivity()).has_login) {
                    start(PersonalInfoActivity::class.java)
                } else {
                    startActivity(Intent(activity, LoginActivity::class.java))
                }
            }
            // The wallet opens only once member info has been fetched; if the request fails, a
            // toast is shown and the wallet stays closed.
            R.id.layout_wallet -> afterLogin { loadMemberInfo(true) }
            R.id.layout_task -> afterLogin { start(TaskLobbyActivity::class.java) }
            R.id.layout_recruit -> afterLogin { start(RecruitActivity::class.java) }
            R.id.layout_history -> afterLogin { start(LookRecordActivity::class.java) }
            R.id.layout_save -> afterLogin { start(SaveArticleActivity::class.java) }
            R.id.layout_personal -> afterLogin { start(PersonalInfoActivity::class.java) }
            R.id.layout_opinion -> afterLogin { start(OpinionActivity::class.java) }
            R.id.layout_settings -> start(SettingsActivity::class.java)
        }
    }

    /**
     * Adapts a Kotlin lambda to the LoginCallback interface that LoginChecker expects.
     */
    private fun afterLogin(action: () -> Unit) {
        LoginChecker.checkLogin(requireActivity(), object : LoginCallback {
            override fun onLoggedIn() {
                action()
            }
        })
    }

    private fun start(page: Class<*>) {
        startActivity(Intent(activity, page))
    }

    /**
     * Loads the member info (9117) and shows its coins and cash; for the wallet it is loaded on
     * each opening and handed over as the "info" extra.
     */
    private fun loadMemberInfo(openWallet: Boolean) {
        val user = UserSession.getUserInfo(requireActivity())
        // Credentials are read from the session again here rather than reused from showUser.
        val request = TokenOnlyRequest(activity)
        request.user_login = user.user_login
        request.oid_userno = user.oid_userno
        request.token = user.token
        // Only the wallet path shows a loading dialog, since there the user waits on the result;
        // the refresh from showUser shows none.
        if (openWallet) {
            showLoadingDialog()
        }
        RubikApi.getMemberInfo(request).toObservable()
                .subscribe(object : BaseActivityObserver<MemberInfo>(requireActivity(), this@MineFragment) {
                    override fun onStart() {
                        super.onStart()
                        dismissLoadingDialog()
                    }

                    override fun onSuccess(response: BaseResponse<MemberInfo>) {
                        // isSuccess separates a server-side refusal, shown as its msg, from a
                        // transport failure, which goes to onFailure instead.
                        if (response.isSuccess) {
                            showMoney(response.data)
                            if (openWallet) {
                                val intent = Intent(activity, MyPacketActivity::class.java)
                                // Putting MemberInfo into the intent as an extra requires it to be
                                // Parcelable or Serializable.
                                intent.putExtra("info", response.data)
                                startActivity(intent)
                            }
                        } else {
                            showToast(response.msg)
                        }
                    }

                    // Both failure paths leave the coin and cash fields as they were.
                    override fun onFailure(e: Throwable) {
                        showToast(NetUtils.getErrorHintRes(e))
                    }
                })
    }

    private fun showMoney(info: MemberInfo) {
        // The response can arrive after the view is destroyed; a null view drops the update.
        val root = view ?: return
        root.findViewById<TextView>(R.id.tv_gold).text = info.gold_num
        root.findViewById<TextView>(R.id.tv_cash).text = info.cash_balance
    }
}
