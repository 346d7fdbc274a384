/*
 * Hosts three publication statistics pages in a swipeable pager, with a tab strip above it. init
 * builds the page list and gives it to a FragmentPagerAdapter. It then hands the pager to a
 * HorizontalListViewTab wrapper, so tabs and pages stay linked by position. The slide-up entry
 * animation in startActivity is paired with a slide-down exit in finish.
 */
package com.calmevel.zilihj.kotlin.statistics

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.AppCompatImageView
import android.view.View
import android.widget.TextView
import com.calmevel.zilihj.R
import com.calmevel.zilihj.base.LightBaseActivity
import com.calmevel.zilihj.component.ui.HorizontalListViewTab

class PublicationStatisticsActivity : LightBaseActivity() {

    companion object {
        /**
         * Passes the publication id as the "id" extra and uses a bottom-to-top enter animation
         * that finish reverses.
         */
        fun startActivity(activity: Activity, publicationId: String) {
            val intent: Intent = Intent(activity, PublicationStatisticsActivity::class.java)
            intent.putExtra("id", publicationId)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.activity_anim_bottom_to_top, R.anim.activity_anim_not_change)
        }
    }

    private lateinit var viewPager: ViewPager

    private lateinit var viewTab: HorizontalListViewTab

    /**
     * Index order matters: TitleAdapter labels positions 0, 1 and 2 to match the page view, order
     * and sale pages, in the order init adds them.
     */
    private val fragments: MutableList<PublicationStatisticsBaseFragment> = ArrayList(3)

    override fun hideTitle(): Boolean {
        return true
    }

    override fun init() {
        fragments.add(PageViewFragment())
        fragments.add(OrderFragment())
        fragments.add(SaleFragment())

        val imageView = findViewById<AppCompatImageView>(R.id.x)
        imageView.setOnClickListener {
            finish()
        }

        viewPager = findViewById(R.id.view_pager)
        // getItem returns the instances already held in fragments rather than creating new ones,
        // so each position always maps to one fixed fragment.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }

        // With only three pages, a limit of 3 keeps every page within range of any selected page,
        // so none is torn down while swiping.
        viewPager.offscreenPageLimit = 3

        viewTab = findViewById(R.id.view_tab)
        val wrapper = HorizontalListViewTab.Wrapper(viewTab)
        wrapper.textColor(resources.getColor(R.color.color_D0D3D9))
                .selectedTextColor(resources.getColor(R.color.text_color_black))
                .adapter(TitleAdapter())
                .viewPager(viewPager)
                .build()
    }

    private class TitleAdapter : HorizontalListViewTab.HorizontalListAdapter() {
        override fun getLayoutId(): Int {
            return R.layout.fragment_light_title_item
        }

        override fun onBind(itemView: View, position: Int) {
            val textView = itemView.findViewById<TextView>(R.id.text_view)
            // Any position other than 1 or 2, including 0, gets the read-count label.
            when (position) {
                1 -> textView.text = "订阅量"
                2 -> textView.text = "销售量"
                else -> {
                    textView.text = "阅读量"
                }
            }
        }

        override fun onScroll(position: Int, positionOffset: Float) {
        }

        override fun onPageSelected(position: Int) {
        }

        override fun onItemClick(itemView: View, position: Int) {

        }

    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the exit plays the reverse of the slide-in set in
        // startActivity.
        overridePendingTransition(R.anim.activity_anim_not_change, R.anim.activity_anim_top_to_bottom)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_publication_statistics
    }


}
