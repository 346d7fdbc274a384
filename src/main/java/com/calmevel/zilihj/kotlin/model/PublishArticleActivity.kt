/*
 * Full-screen two-page screen for publishing an article: page 0 holds the tags fragment and page 1
 * the publication picker, switched through the two tab labels. The activity keeps a reference to
 * the tags fragment and routes to it the back key, taps on the space view, the result of request
 * 61681 and publish requests coming from the publication page. It is opened through startActivity
 * in the companion, whose entry animation pairs with the exit animation set in finish.
 */
package com.calmevel.zilihj.kotlin.model

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.calmevel.zilihj.R
import com.calmevel.zilihj.base.CommonBaseActivity
import com.calmevel.zilihj.component.ui.NoScrollViewPager
import com.calmevel.zilihj.database.Article
import com.calmevel.zilihj.util.GAUtils

class PublishArticleActivity : CommonBaseActivity() {
    private var colorBlack: Int = 0
    private var colorGray: Int = 0
    private val fragments: ArrayList<Fragment> = ArrayList()
    private var tagsFragment: PublishArticleTagsFragment? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_publish_article)
        init()
    }

    private fun init() {
        this.findViewById<AppCompatTextView>(R.id.articles).setOnClickListener {
            this.findViewById<NoScrollViewPager>(R.id.view_pager).setCurrentItem(0, false)
        }
        this.findViewById<AppCompatTextView>(R.id.publications).setOnClickListener {
            this.findViewById<NoScrollViewPager>(R.id.view_pager).setCurrentItem(1, false)
        }
        colorBlack = resources.getColor(R.color.color_272D2F)
        colorGray = resources.getColor(R.color.color_D0D3D9)
        // Clearing first keeps the list to exactly these two pages if init runs again.
        fragments.clear()
        val space = this.findViewById<View>(R.id.space)
        space.setOnClickListener {
            tagsFragment?.onClick(space)
        }
        tagsFragment = PublishArticleTagsFragment()
        fragments.add(tagsFragment!!)
        fragments.add(PublishArticlePublicationFragment())
        if (this@PublishArticleActivity.findViewById<AppCompatTextView>(R.id.publications)?.visibility != View.VISIBLE) {
            this@PublishArticleActivity.findViewById<AppCompatTextView>(R.id.publications)?.visibility = View.VISIBLE
        }
        this.findViewById<NoScrollViewPager>(R.id.view_pager).setCanScroll(false)
        // Pages come straight from the fragments list, so its order fixes the indices used by the
        // tab clicks and by reset.
        this.findViewById<NoScrollViewPager>(R.id.view_pager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(i: Int): Fragment {
                return fragments[i]
            }

            // When the fragment manager already holds a restored page, instantiateItem returns
            // that instance rather than the one from getItem, so tagsFragment is re-pointed at the
            // fragment actually attached.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position)
                if (position == 0) {
                    (fragment as? PublishArticleTagsFragment)?.let { tagsFragment = it }
                }
                return fragment
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }
        this.findViewById<NoScrollViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // Page selection is the one place the tab colours are updated, whichever way the page
            // changed.
            override fun onPageSelected(p0: Int) {
                reset(p0)
            }

        })
    }

    /**
     * Called by the publication page; does nothing while no tags fragment is set.
     */
    fun pushArticleToPublication(publicationId: String) {
        tagsFragment?.publishArticleToPublication(publicationId)
    }

    /**
     * Position 0 darkens the articles tab and 1 the publications tab, leaving the other one gray.
     */
    fun reset(position: Int) {
        this.findViewById<AppCompatTextView>(R.id.articles).setTextColor(if (position == 0) colorBlack else colorGray)
        this.findViewById<AppCompatTextView>(R.id.publications).setTextColor(if (position == 1) colorBlack else colorGray)
    }

    /**
     * super is not called, so leaving the screen is up to the tags fragment.
     */
    override fun onBackPressed() {
        tagsFragment?.onBackPressed()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_anim_not_change, R.anim.activity_anim_top_to_bottom)
    }

    /**
     * Only a successful result for request code 61681 is forwarded; any other result is dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 61681) {
            tagsFragment?.dealActivityResult(data)
        }
    }

    companion object {
        /**
         * The article travels as a Parcelable extra under "article", and the caller gets this
         * activity's result under requestCode.
         */
        fun startActivity(activity: Activity, tags: Article, requestCode: Int) {
            val intent = Intent(activity, PublishArticleActivity::class.java)
            GAUtils.onScreen("/create/settings")
            intent.putExtra("article", tags as Parcelable)
            activity.startActivityForResult(intent, requestCode)
            activity.overridePendingTransition(R.anim.activity_anim_bottom_to_top, R.anim.activity_anim_not_change)
        }
    }
}
