/*
 * Shared base for the statistics pages, each showing a title, a chart, a child list fragment and
 * five time-range buttons. onViewInit wires the views and fires the first doRequest with the
 * default range. A button click stores a new dayType and requests again. Subclasses supply the
 * title and the key that doRequest forwards with dayType. resetTimeStatus slides the selection
 * marker under the button matching dayType.
 */
package com.calmevel.zilihj.kotlin.statistics

import android.animation.ObjectAnimator
import android.view.View
import android.widget.TextView
import com.calmevel.zilihj.R
import com.calmevel.zilihj.base.BaseFragment
import com.calmevel.zilihj.component.ui.ChartView
import com.calmevel.zilihj.responseentity.StatisticsChartWrapper
import com.calmevel.zilihj.util.Utils

abstract class PublicationStatisticsBaseFragment : BaseFragment(), View.OnClickListener {
    protected var chartView: ChartView? = null
    /**
     * Starts as "WEEK2", so the first request from onViewInit uses the two-week range and the
     * marker position is 2.
     */
    protected var dayType: String = "WEEK2"

    private var itemOffset: Int = 0
    private var selectedImg: View? = null
    protected var fragment: PublicationStatisticsBaseListFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_publication_statis_page_fragment
    }

    override fun onViewInit() {
        chartView = findViewById(R.id.chat_view)
        val textView = findViewById<TextView>(R.id.title)
        textView.text = getPageTitle()

        // One marker step, using integer division. Example: on a 1080 px screen where dip2px(70f)
        // gives 210, (1080 - 210) / 4 = 217 px, so "ALL" at position 4 moves it 868 px.
        itemOffset = (Utils.getScreenWidth() - Utils.dip2px(70f)) / 4

        selectedImg = findViewById(R.id.one_day_img)
        // The cast is non-null, so this throws unless the layout holds a
        // PublicationStatisticsBaseListFragment under R.id.fragment.
        fragment = childFragmentManager.findFragmentById(R.id.fragment) as PublicationStatisticsBaseListFragment

        findViewById<View>(R.id.one_day_container).setOnClickListener(this)
        findViewById<View>(R.id.one_week_container).setOnClickListener(this)
        findViewById<View>(R.id.two_week_container).setOnClickListener(this)
        findViewById<View>(R.id.one_month_container).setOnClickListener(this)
        findViewById<View>(R.id.all_container).setOnClickListener(this)
        doRequest()
    }

    abstract fun getPageTitle(): String

    protected fun initChartView(data: StatisticsChartWrapper) {
        chartView?.setData(dayType, data)
    }

    abstract fun doRequest()

    override fun onClick(v: View) {
        when (v.id) {
            R.id.one_day_container -> dayType = "DAY1"
            R.id.one_week_container -> dayType = "WEEK1"
            R.id.two_week_container -> dayType = "WEEK2"
            R.id.one_month_container -> dayType = "MONTH1"
            R.id.all_container -> dayType = "ALL"
            else -> {

            }
        }
        // Also runs for unmatched ids, repeating the request with the unchanged dayType.
        doRequest()
    }

    fun resetTimeStatus() {
        val position = when (dayType) {
            "DAY1" -> 0
            "WEEK1" -> 1
            "WEEK2" -> 2
            "MONTH1" -> 3
            "ALL" -> 4
            else -> 0
        }

        var objectAnimator: ObjectAnimator? = null
        // Needs onViewInit to have run, since selectedImg is null before it. The previous animator
        // lives in the view's tag so it can be ended first, and the new slide starts from the
        // current translationX.
        if (selectedImg!!.tag != null) {
            objectAnimator = selectedImg!!.tag as ObjectAnimator
        }

        if (objectAnimator != null) {
            objectAnimator.end()
            selectedImg!!.clearAnimation()
        }
        objectAnimator = ObjectAnimator.ofFloat(selectedImg, "translationX", selectedImg!!.translationX, (itemOffset * position).toFloat())
        objectAnimator.duration = 200L
        selectedImg!!.tag = objectAnimator
        objectAnimator.start()
    }

}
