/*
 * Statistics page titled 销售量; it forwards PUBLICATIONINCOME and the current dayType to the list
 * fragment.
 */
package com.calmevel.zilihj.kotlin.statistics

class SaleFragment : PublicationStatisticsBaseFragment() {
    override fun getPageTitle(): String {
        return "销售量"
    }

    override fun doRequest() {
        fragment?.doRequest("PUBLICATIONINCOME", dayType)
    }
}
