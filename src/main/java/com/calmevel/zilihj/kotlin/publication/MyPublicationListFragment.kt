/*
 * Shows a paged list of publications fetched from the server for the user id in the hosting
 * activity's intent, and opens a publication's detail screen when a row is tapped. initViews reads
 * the id and sends the first request. Pull-down resets pageNum to 0 and pull-up advances it, and
 * each request copies pageNum and userId when it is built. GetPublicationsRequest writes results
 * back into the fragment's data, clears it only for page 0, and rolls pageNum back on failure.
 * bindItem sets margins by position and fills each ItemHolder from its PublicationEntity.
 */
package com.calmevel.zilihj.kotlin.publication

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.calmevel.zilihj.R
import com.calmevel.zilihj.base.BaseListFragment
import com.calmevel.zilihj.component.light.publication.PublicationDetailActivity
import com.calmevel.zilihj.img.ImageUtils
import com.calmevel.zilihj.net.BaseRequest
import com.calmevel.zilihj.net.HttpUtils
import com.calmevel.zilihj.responseentity.PublicationEntity
import com.calmevel.zilihj.responseentity.PublicationsResponse
import com.calmevel.zilihj.util.ToastUtils
import com.calmevel.zilihj.util.Utils

import java.text.SimpleDateFormat

class MyPublicationListFragment : BaseListFragment<PublicationEntity?>() {

    /**
     * Zero-based page index. It must be changed before doRequest, because the request copies it
     * when it is constructed.
     */
    private var pageNum = 0


    /**
     * Formats firstPublicTime epoch milliseconds as year/month/day.
     */
    private val sdf = SimpleDateFormat("yyyy/MM/dd")

    /**
     * Set from the activity intent in initViews, and stays empty if the extra is absent.
     */
    private var userId = ""

    /**
     * Margins in pixels: the outer edge of the first and last rows gets the larger value, and
     * every other edge gets the smaller one.
     */
    private val maxOffset = Utils.dip2px(15f)
    private val minOffset = Utils.dip2px(8f)


    override fun getViewHolder(view: View?, type: Int): BlfViewHolder {
        return ItemHolder(view!!, this)
    }


    override fun onBind(type: Int, blfViewHolder: BlfViewHolder?, k: PublicationEntity?, position: Int) {


        bindItem(blfViewHolder as ItemHolder, k, position)
    }


    /**
     * Position 0 gets 15dp top and 8dp bottom, the last position 8dp top and 15dp bottom, and all
     * others 8dp on both edges. With a single item, position 0 is checked first, so that item gets
     * 15dp top and 8dp bottom. Layout params are reassigned only when a margin actually changed,
     * so recycled views that already match cause no extra layout pass.
     */
    private fun bindItem(holder: ItemHolder, entity: PublicationEntity?, position: Int) {
        var requestLayout = false
        val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        if (position == 0) {
            if (params.topMargin != maxOffset) {
                requestLayout = true
                params.topMargin = maxOffset
            }
            if (params.bottomMargin != minOffset) {
                requestLayout = true
                params.bottomMargin = minOffset
            }
            if (requestLayout) {
                holder.itemView.layoutParams = params
            }
        } else if (position == data.size - 1) {
            if (params.topMargin != minOffset) {
                requestLayout = true
                params.topMargin = minOffset
            }
            if (params.bottomMargin != maxOffset) {
                requestLayout = true
                params.bottomMargin = maxOffset
            }
            if (requestLayout) {
                holder.itemView.layoutParams = params
            }
        } else {
            if (params.topMargin != minOffset) {
                requestLayout = true
                params.topMargin = minOffset
            }
            if (params.bottomMargin != minOffset) {
                requestLayout = true
                params.bottomMargin = minOffset
            }
            if (requestLayout) {
                holder.itemView.layoutParams = params
            }
        }

        // Missing counts are passed on as 0.
        holder.articleCount?.text = Utils.getCount(entity?.articleCount?: 0)
        holder.orderCount?.text = Utils.getCount(entity?.orderCount ?: 0)

        // A null publish time falls back to the current time, so the row shows today's date.
        holder.date?.text = sdf.format(entity?.firstPublicTime ?: System.currentTimeMillis())

        holder.title?.text = entity?.title ?: ""

        // ASCII and full-width commas in keywords are both shown as the ideographic enumeration
        // comma, e.g. "a,b，c" becomes "a、b、c".
        if(!TextUtils.isEmpty(entity?.keywords ?: "")){
            var temp = entity?.keywords.orEmpty().replace(Regex(","),"、")
            temp = temp.replace(Regex("，"),"、")
            holder.tags?.text = temp
        }else{
            holder.tags?.text = ""
        }

        // No image load is started for a null or empty coverUrl.
        if(!TextUtils.isEmpty(entity?.coverUrl)){
            ImageUtils.loadImg(entity?.coverUrl ?: "",holder?.cover)
        }

    }

    /**
     * Looks up the row views once per holder. A field stays null if the item layout lacks that id,
     * and bindItem reaches the views through safe calls.
     */
    private class ItemHolder(view: View, fragment: MyPublicationListFragment) : BlfViewHolder(view, fragment) {
        var cover: ImageView? = null
        var title: TextView? = null
        var articleCount: TextView? = null
        var orderCount: TextView? = null
        var date: TextView? = null
        var tags: TextView? = null

        init {
            cover = view.findViewById(R.id.image_view)
            title = view.findViewById(R.id.title)
            articleCount = view.findViewById(R.id.article_count)
            orderCount = view.findViewById(R.id.user_count)
            date = view.findViewById(R.id.date)
            tags = view.findViewById(R.id.tag)

        }
    }


    /**
     * Params are added in init, so pageNum and userId are read once, when the request is
     * constructed. The page size is fixed at 20.
     */
    private class GetPublicationsRequest(fragment: MyPublicationListFragment) : BaseRequest<MyPublicationListFragment, PublicationsResponse>(fragment) {

        init {
            putParam("pageNum", mainObject.pageNum)
            putParam("pageSize", "20")
            putParam("otherId", mainObject.userId)
        }

        override fun getUrl(): String {
            return "/zi/publication/my_subscribe_pub"
        }

        /**
         * Page 0 replaces the list and later pages append to it. For example, after a pull-down
         * the old rows are cleared before the new rows are added.
         */
        override fun onSuccess(baseResponse: PublicationsResponse?) {
            if (mainObject != null) {
                mainObject.pullDone()


                if (mainObject.pageNum == 0) {
                    mainObject.data.clear()
                }
                mainObject.addAll(baseResponse?.data?.rows)

                mainObject.notifyDataSetChanged()
            }

        }

        /**
         * On failure pageNum steps back, so the next pull-up asks for the same page again. For
         * example, a failure on page 3 leaves pageNum at 2, and the next pull-up retries page 3.
         * Page 0 is never decremented.
         */
        override fun onError(msg: String?) {
            mainObject.pullDone()
            if (mainObject.pageNum > 0) {
                mainObject.pageNum--
            }
        }

        /**
         * Same rollback as onError, and the server's desc text is also shown as an error toast.
         */
        override fun onCodeError(k: PublicationsResponse?) {
            mainObject.pullDone()
            if (mainObject.pageNum > 0) {
                mainObject.pageNum--
            }
            ToastUtils.showError(k?.desc)
        }

        override fun getClazz(): Class<PublicationsResponse> {
            return PublicationsResponse::class.java
        }

    }

    /**
     * Only view type 0 opens the detail screen, and null entries are ignored.
     */
    override fun onItemClick(view: View?, position: Int) {
        val type = getItemViewType(position)
        if (type == 0) {

            val entity = data[position]
            if (entity != null) {
                PublicationDetailActivity.startActivity(activity, entity.publicationId)
            }
        }
    }

    override fun initViews() {
        userId = (activity?.intent?.getStringExtra("customerId") ?: "")


        doRequest()
    }



    override fun onPullDown() {
        pageNum = 0
        doRequest()
    }


    /**
     * Increments before requesting so the request carries the next page.
     */
    override fun onPullUp() {
        pageNum++
        doRequest()
    }

    private fun doRequest() {
        HttpUtils.getInstance().post(GetPublicationsRequest(this))
    }

    override fun getItemViewId(viewType: Int): Int {
        return R.layout.fragment_light_me_publication_item
    }


    override fun showTopLine(): Boolean {
        return false
    }
}
