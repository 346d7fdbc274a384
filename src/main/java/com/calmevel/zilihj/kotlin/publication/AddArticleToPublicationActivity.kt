/*
 * Hosts the article-picking screen: its layout supplies an AddArticleToPublicationFragment, and
 * the check icon in the centered title bar forwards to that fragment's onSubmit. Callers open it
 * through startActivity, which passes the publication id as the "id" extra and expects a result
 * back.
 */
package com.calmevel.zilihj.kotlin.publication

import android.app.Activity
import android.content.Intent

import com.calmevel.zilihj.R
import com.calmevel.zilihj.base.LightBaseActivity

class AddArticleToPublicationActivity: LightBaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_add_article_to_publication
    }

    private var fragment: AddArticleToPublicationFragment? = null

    override fun init() {
        // Looked up in init so that onRightClick can reach the fragment; the cast throws if
        // R.id.fragment holds a fragment of another type.
        fragment = supportFragmentManager.findFragmentById(R.id.fragment) as AddArticleToPublicationFragment
    }

    override fun onRightClick() {
        fragment?.onSubmit()
    }

    override fun getTitleString(): String {
        return "选择文章"
    }

    override fun getRightIcon(): Int {
        return R.drawable.svg_icon_correct_black
    }

    override fun titleCenter(): Boolean {
        return true
    }

    companion object {
        fun startActivity(activity: Activity, publicationId: String, requestCode: Int) {
            val intent = Intent(activity, AddArticleToPublicationActivity::class.java)
            intent.putExtra("id", publicationId)
            activity.startActivityForResult(intent, requestCode)
        }
    }
    
}
