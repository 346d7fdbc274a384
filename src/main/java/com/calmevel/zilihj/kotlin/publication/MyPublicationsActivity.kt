/*
 * Hosts the publication list screen and picks its title by comparing the customerId extra with the
 * stored user's id.
 */
package com.calmevel.zilihj.kotlin.publication

import android.app.Activity
import android.content.Intent
import android.text.TextUtils

import com.calmevel.zilihj.R
import com.calmevel.zilihj.base.LightBaseActivity
import com.calmevel.zilihj.database.DBUtils

class MyPublicationsActivity : LightBaseActivity(){
    override fun getTitleString(): String {
        val customerId = getIntent().getStringExtra("customerId")

        val dbUtils = DBUtils.getInstance()

        val user = dbUtils.user

        // The other-user title ("his subscriptions") is used only when a stored user exists and
        // the extra is non-empty and differs from that user's id. A missing user or missing extra
        // gives the own-list title.
        if (user != null && !TextUtils.isEmpty(customerId) && customerId != user.customerId) {
            return "他的订阅"
        } else {
            return "我的订阅"
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_publication
    }

    override fun init() {

    }

    override fun titleCenter(): Boolean {
        return true
    }



    companion object{
        /**
         * Stores the id under the customerId key, which getTitleString and
         * MyPublicationListFragment.initViews both read.
         */
        fun startActivity(activity: Activity, userId: String) {
            val intent = Intent(activity, MyPublicationsActivity::class.java)
            intent.putExtra("customerId", userId)
            activity.startActivity(intent)
        }
    }
}
