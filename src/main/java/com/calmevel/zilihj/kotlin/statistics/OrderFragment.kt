/*
 * Statistics page titled 订阅量; it forwards PUBLICATIONORDER and the current dayType to the list
 * fragment.
 */
package com.calmevel.zilihj.kotlin.statistics

class OrderFragment : PublicationStatisticsBaseFragment() {
    override fun getPageTitle(): String {
        return "订阅量"
    }

    override fun doRequest() {
        fragment?.doRequest("PUBLICATIONORDER", dayType)
    }
}
