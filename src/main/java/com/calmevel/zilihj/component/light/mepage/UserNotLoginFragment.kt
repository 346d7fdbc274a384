/*
 * Signed-out account screen: settings opens directly, while the WeChat, Weibo and phone entries
 * first show the agreement dialog and start the chosen login only after the user agrees. The
 * clicked entry is recorded in type and read back by onAgree; disagreeing does nothing beyond the
 * dialog's own dismiss.
 */
package com.calmevel.zilihj.component.light.mepage

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.calmevel.zilihj.R
import com.calmevel.zilihj.base.BaseFragment
import com.calmevel.zilihj.component.light.login.LogAgreementDialog
import com.calmevel.zilihj.component.light.login.LoginWithMobileActivity
import com.calmevel.zilihj.component.light.settings.SettingActivity
import com.calmevel.zilihj.util.GAUtils
import com.calmevel.zilihj.util.LogUtil
import com.calmevel.zilihj.weibo.WeiboHelper
import com.calmevel.zilihj.wxapi.WeChatHelper

class UserNotLoginFragment : BaseFragment(), View.OnClickListener, LogAgreementDialog.Companion.AgreementListener {
    private var helper: WeiboHelper? = null
    /**
     * Pending login choice: 1 for WeChat, 3 for Weibo, -1 or any other value for phone.
     */
    private var type = -1

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_not_log_in
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = getContext()
        // Built once per fragment and registered as its listener, so the same dialog serves every
        // login choice.
        dialog = LogAgreementDialog(context!!)
        dialog!!.setOnClickLis(this)
    }

    override fun onViewInit() {
        helper = WeiboHelper.getInstance()
        (findViewById(R.id.settings) as View).setOnClickListener(this)
        (findViewById(R.id.we_chat_container) as View).setOnClickListener(this)
        (findViewById(R.id.weibo_container) as View).setOnClickListener(this)
        (findViewById(R.id.phone_container) as View).setOnClickListener(this)
    }

    /**
     * Reports the sign-in screen only when the fragment becomes visible to the user.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            LogUtil.e("UserNotLoginFragment")
            GAUtils.onScreen("/account/signin")
        }
    }

    private lateinit var dialog: LogAgreementDialog

    private fun loginWithWeibo() {
        helper!!.login(getActivity() as Activity?)
    }

    private fun loginWithWeChat() {
        WeChatHelper.loginWithWeChat()
    }

    private fun loginWithMobile() {
        LoginWithMobileActivity.startActivity(getActivity() as Activity?)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.settings -> SettingActivity.startActivity(getActivity() as Activity?)
            R.id.we_chat_container -> {
                type = 1
                dialog!!.show()
            }
            R.id.weibo_container -> {
                type = 3
                dialog!!.show()
            }
            R.id.phone_container -> {
                // Phone login sets type to -1, which onAgree sends to the mobile branch.
                type = -1
                dialog!!.show()
            }
            else -> {
            }
        }
    }


    /**
     * Runs after the dialog has dismissed itself and dispatches on the choice stored by onClick.
     */
    override fun onAgree() {
        when (type) {
            1 -> loginWithWeChat()
            3 -> loginWithWeibo()
            else -> loginWithMobile()
        }
    }

    override fun onDisAgree() {

    }

}
