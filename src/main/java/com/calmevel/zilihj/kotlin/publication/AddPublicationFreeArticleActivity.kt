/*
 * Shows the activity_add_publication_free_article layout under a centered title for choosing an
 * article. startActivity puts the publication id under "id" and the earlier article id under
 * "article", either of which may be null. It then starts the screen for a result with the given
 * request code.
 */
package com.calmevel.zilihj.kotlin.publication

import android.app.Activity
import android.content.Intent

import com.calmevel.zilihj.R
import com.calmevel.zilihj.base.LightBaseActivity

class AddPublicationFreeArticleActivity: LightBaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_add_publication_free_article
    }

    override fun getTitleString(): String {
        return "选择文章"
    }

    override fun init() {

    }

    override fun onRightClick() {
        
    }

    override fun titleCenter(): Boolean {
        return true
    }

    companion object {
        fun startActivity(activity: Activity, publicationId: String?, oldArticleId: String?, requestCode: Int) {
            val intent = Intent(activity, AddPublicationFreeArticleActivity::class.java)
            intent.putExtra("id", publicationId)
            intent.putExtra("article", oldArticleId)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
