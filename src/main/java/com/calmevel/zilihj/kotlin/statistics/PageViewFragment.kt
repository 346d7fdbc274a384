/*
 * Statistics page titled 浏览量; it forwards PUBLICATONREADCOUNT and the current dayType to the list
 * fragment.
 */
package com.calmevel.zilihj.kotlin.statistics

class PageViewFragment : PublicationStatisticsBaseFragment() {
    override fun getPageTitle(): String {
        return "浏览量"
    }

    override fun doRequest() {
        fragment?.doRequest("PUBLICATONREADCOUNT", dayType)
    }
}
