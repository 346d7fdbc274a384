/*
 * Lists the signed-in user's publications page by page and lets one be picked with a radio-style
 * marker, whose id getPublicationId returns. initViews reads the customer id from the local
 * database and starts the first request. Pull down sets pageNum to 0 and pull up increments it
 * before each request, and GetPublicationsRequest reads pageNum and userId when it is built. On an
 * empty first page the response handler inserts a blank PublicationEntity, which getItemViewType
 * maps to view type 241 so it gets the empty layout and ignores clicks. selectedPosition is shared
 * by binding and clicking, so both paths draw the same marker.
 */
package com.calmevel.zilihj.kotlin.model

import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.calmevel.zilihj.R
import com.calmevel.zilihj.base.BaseListFragment
import com.calmevel.zilihj.database.DBUtils
import com.calmevel.zilihj.img.ImageUtils
import com.calmevel.zilihj.net.BaseRequest
import com.calmevel.zilihj.net.HttpUtils
import com.calmevel.zilihj.responseentity.PublicationEntity
import com.calmevel.zilihj.responseentity.PublicationsResponse
import com.calmevel.zilihj.util.ToastUtils
import com.calmevel.zilihj.util.Utils

class PublishArticlePublicationListFragment : BaseListFragment<PublicationEntity>() {

    private var userId: String? = null;
    /**
     * Zero-based page index sent to the server; the request handlers roll it back when a page
     * fails.
     */
    private var pageNum = 0;
    /**
     * Row edges get 12dp each, while the list's outer edges get 24dp.
     */
    private val offset = Utils.dip2px(12f)
    private val maxOffset = Utils.dip2px(24f)
    private val selectedDrawable = R.drawable.svg_radio_button_selected
    private val notSelectedDrawable = R.drawable.svg_radio_button_not_selected
    /**
     * Index into data of the picked row; -1 means no pick.
     */
    private var selectedPosition = -1

    fun getPublicationId(): String? {
        // An out-of-range pick, such as 5 with 3 rows, yields "" rather than null.
        if (selectedPosition == -1 || data.size <= 0 || data.size - 1 < selectedPosition || selectedPosition < 0) {
            return ""
        }

        return data[selectedPosition].publicationId
    }

    override fun getViewHolder(view: View?, type: Int): BlfViewHolder {
        // 241 is the placeholder type from getItemViewType; every other type gets the full row
        // holder.
        if (type == 241) return EmptyHolder(view!!, this) else return ItemHolder(view!!, this)
    }

    override fun onBind(type: Int, blfViewHolder: BlfViewHolder?, k: PublicationEntity?, position: Int) {
        if (type == 241) return
        bindItem(blfViewHolder as ItemHolder, k, position)

    }

    private fun bindItem(holder: ItemHolder, entity: PublicationEntity?, position: Int) {

        // With 3 rows, row 0 gets 24dp top and 12dp bottom, row 2 gets 12dp and 24dp, and row 1
        // gets 12dp on both edges; a single row takes the first branch, so its bottom stays 12dp.
        if (position == 0) {
            holder.itemView.setPadding(holder.itemView.paddingLeft, maxOffset, holder.itemView.paddingRight, offset);
        } else if (position == data.size - 1) {
            holder.itemView.setPadding(holder.itemView.paddingLeft, offset, holder.itemView.paddingRight, maxOffset);
        } else {
            holder.itemView.setPadding(holder.itemView.paddingLeft, offset, holder.itemView.paddingRight, offset);
        }

        holder.title?.text = entity?.title;
        ImageUtils.loadImg(entity?.coverUrl, holder.cover);
        // Missing counts show as "0" instead of an empty label.
        holder.orderCount?.text = (entity?.orderCount ?: 0).toString()
        holder.articleCount?.text = (entity?.articleCount ?: 0).toString()

        // The marker is re-derived on every bind, so recycled views never keep a stale marker.
        holder.checkBox?.setImageResource(if (position == selectedPosition) selectedDrawable else notSelectedDrawable)
    }


    override fun onItemClick(view: View?, position: Int) {
        if (getItemViewType(position) == 241) return
        // Clears the old marker before moving the pick, so at most one visible row shows as
        // selected.
        if (selectedPosition != -1) {
            resetStatus(selectedPosition, false);
        }
        selectedPosition = position;
        resetStatus(selectedPosition, true);
    }

    private fun resetStatus(position: Int, selected: Boolean) {
        // Only on-screen rows are redrawn here; off-screen rows get the right marker from bindItem
        // when they are bound.
        val firstVisibleItem = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition();
        val lastVisibleItem = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition();

        if (firstVisibleItem > position || lastVisibleItem < position) return;

        // The child index is relative to the first visible row, e.g. first visible 4 and position
        // 6 gives child 2.
        val itemView = recyclerView.getChildAt(position - firstVisibleItem) ?: return;
        val viewHolder = recyclerView.getChildViewHolder(itemView) ?: return;
        (viewHolder as ItemHolder).checkBox?.setImageResource(if (selected) selectedDrawable else notSelectedDrawable);
    }

    override fun showTopLine(): Boolean {
        return false;
    }


    override fun getItemViewId(viewType: Int): Int {
        if (viewType == 241) return R.layout.layout_publish_article_publication_list_empty
        else return R.layout.layout_publish_article_publication_list_item
    }

    override fun initViews() {
        val userInfo = DBUtils.getInstance().user
        userId = userInfo?.customerId

        // Without a customer id no request can be built, so the screen closes before anything is
        // loaded.
        if (TextUtils.isEmpty(userId)) {
            ToastUtils.showError("用户信息异常，请重新登录后再试")
            activity?.finish()
            return
        }
        doRequest()
    }

    override fun onPullDown() {
        pageNum = 0;
        doRequest();
    }

    override fun onPullUp() {
        pageNum++;
        doRequest()
    }

    override fun getItemViewType(position: Int): Int {
        val entity = data[position]
        // 241 marks the placeholder row shown when there are no publications
        if (entity == null || TextUtils.isEmpty(entity.publicationId)) return 241

        return super.getItemViewType(position)
    }

    private fun doRequest() {
        HttpUtils.getInstance().post(GetPublicationsRequest(this))
    }

    private class EmptyHolder(view: View, fragment: BaseListFragment<*>) : BaseListFragment.BlfViewHolder(view, fragment) {

    }

    private class ItemHolder(view: View, fragment: BaseListFragment<*>) : BaseListFragment.BlfViewHolder(view, fragment) {
        var cover: ImageView? = null
        var title: TextView? = null
        var articleCount: TextView? = null
        var orderCount: TextView? = null
        var checkBox: ImageView? = null

        init {
            cover = view.findViewById<View>(R.id.image_view) as ImageView
            title = view.findViewById<View>(R.id.title) as TextView
            articleCount = view.findViewById<View>(R.id.article_count) as TextView
            orderCount = view.findViewById<View>(R.id.order_count) as TextView
            checkBox = view.findViewById<View>(R.id.check_box) as ImageView
        }
    }

    private class GetPublicationsRequest(fragment: PublishArticlePublicationListFragment) : BaseRequest<PublishArticlePublicationListFragment, PublicationsResponse>(fragment) {

        override fun onSuccess(baseResponse: PublicationsResponse?) {
            // Ends the refresh or load-more indicator before the list changes.
            mainObject.pullDone();

            // A first-page result replaces the list, and later pages append to it.
            if (mainObject.pageNum == 0) {
                mainObject.data.clear()
            }

            // The placeholder is added only for an empty first page, so an empty later page adds
            // nothing.
            if (mainObject.pageNum == 0 && (
                            baseResponse == null
                                    || baseResponse?.data == null
                                    || baseResponse.data.rows == null
                                    || baseResponse.data.rows.size == 0)) {
                mainObject.addData(PublicationEntity())
            }

            mainObject.addAll(baseResponse?.data?.rows)
            mainObject.notifyDataSetChanged()
        }

        override fun onError(msg: String?) {
            mainObject.pullDone()
            // Undoes the onPullUp increment so the next pull up asks for the same page again; the
            // guard keeps the index from going below 0.
            if (mainObject.pageNum > 0) mainObject.pageNum--
        }

        override fun onCodeError(k: PublicationsResponse?) {
            mainObject.pullDone()
            if (mainObject.pageNum > 0) mainObject.pageNum--
            ToastUtils.showError(k?.desc)
        }

        override fun getClazz(): Class<PublicationsResponse> = PublicationsResponse::class.java

        override fun getUrl(): String = "/zi/publication/my_publication"

        init {
            // The values are read here, so pageNum must already be updated before doRequest builds
            // the request.
            putParam("pageNum", mainObject.pageNum)
            putParam("pageSize", "20")
            putParam("customerId", mainObject.userId)
        }
    }
}
