/*
 * Lists a publication's articles page by page and lets the user tap one to send it to the server
 * as the publication's free article, replacing the one passed in the intent. initViews checks the
 * stored login and the "id" extra before the first fetch. The pull handlers set pageNum, and
 * GetArticlesRequest then reads it when it is built, so pageNum must change before doRequest.
 * Responses add wrapped rows to the shared data list, which the holders and click handlers read by
 * position. A successful submit finishes the activity with RESULT_OK, and failures roll back
 * pageNum or clear the selection.
 */
package com.calmevel.zilihj.kotlin.publication

import android.app.Activity
import android.support.v7.widget.AppCompatCheckBox
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import com.calmevel.zilihj.R
import com.calmevel.zilihj.base.BaseListFragment
import com.calmevel.zilihj.database.Article
import com.calmevel.zilihj.database.DBUtils
import com.calmevel.zilihj.database.User
import com.calmevel.zilihj.database.request.InsertDBCacheRequest
import com.calmevel.zilihj.img.ImageUtils
import com.calmevel.zilihj.net.BaseRequest
import com.calmevel.zilihj.net.BaseResponse
import com.calmevel.zilihj.net.HttpUtils
import com.calmevel.zilihj.responseentity.ArticlesResponse
import com.calmevel.zilihj.util.DialogUtil
import com.calmevel.zilihj.util.ToastUtils

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat

class AddPublicationFreeArticleFragment : BaseListFragment<PublicationArticleWrapper>() {
    private var loadingDialog: DialogUtil.LoadingDialog? = null
    /**
     * Zero-based page index sent with each fetch; 0 means the first page, which replaces the list
     * instead of adding to it.
     */
    private var pageNum: Int = 0
    private var user: User? = null
    private var publicationId: String? = ""
    /**
     * Article id from the "article" extra; the row with this id is shown disabled, ignores taps,
     * and is sent as oldId when another article is chosen.
     */
    private var oldArticleId: String? = ""
    /**
     * Month-and-day pattern used for each row's first publication time, built with the default
     * locale.
     */
    private val sdf = SimpleDateFormat("MM 月 dd 日")

    override fun initViews() {
        oldArticleId = activity?.intent?.getStringExtra("article")
        loadingDialog = DialogUtil.getLoadingDialog(context)
        user = DBUtils.getInstance().user
        // A missing user, customerId or token closes the screen before any request is made, so the
        // later code can assume a logged-in user.
        if (user == null || TextUtils.isEmpty(user?.customerId) || TextUtils.isEmpty(user?.token)) {
            ToastUtils.showError("请先登录")
            activity?.finish()
            return
        }
        publicationId = activity?.intent?.getStringExtra("id")
        if (TextUtils.isEmpty(publicationId)) {
            ToastUtils.showError("字刊信息异常")
            activity?.finish()
            return
        }
        doRequest()
    }

    /**
     * The request copies pageNum in its constructor, so it sends whatever page the caller set just
     * before this call.
     */
    private fun doRequest() {
        HttpUtils.getInstance().post(GetArticlesRequest(this, publicationId))
    }

    override fun getItemViewId(viewType: Int): Int {
        return if (viewType == VIEW_TYPE_EMPTY) R.layout.kotlin_fragment_add_article_to_publication_list_item_empty else R.layout.kotlin_fragment_edit_publication_list_item
    }

    override fun getViewHolder(view: View?, type: Int): BlfViewHolder {
        // Placeholder rows get an EmptyHolder, which bindEmpty leaves as the layout inflates it.
        return if (type == VIEW_TYPE_EMPTY) EmptyHolder(view!!, this) else ItemHolder(view!!, this)
    }

    override fun onBind(type: Int, blfViewHolder: BlfViewHolder?, k: PublicationArticleWrapper?, position: Int) {
        super.onBind(type, blfViewHolder, k, position)
        if (type == VIEW_TYPE_EMPTY) {
            bindEmpty(blfViewHolder as EmptyHolder, k!!, position)
        } else {
            bindItem(blfViewHolder as ItemHolder, k!!, position)
        }
    }

    private fun bindItem(holder: ItemHolder, item: PublicationArticleWrapper, position: Int) {
        // For example, oldArticleId "a1" and a row whose article id is "a1" give a disabled row
        // with the disabled radio drawable; an empty oldArticleId never disables any row.
        val isAdded = (!TextUtils.isEmpty(oldArticleId)) && (oldArticleId == item.article?.articleId)
        if (isAdded) {
            holder.itemView.isEnabled = false
            holder.checkBox?.setBackgroundResource(R.drawable.svg_radio_button_selected_disabled)
        } else {
            holder.itemView.isEnabled = true
            holder.checkBox?.setBackgroundResource(R.drawable.svg_publication_check_box_selector)
        }
        holder.title?.text = item.article?.title
        holder.desc?.text = item.article?.desc
        if (!TextUtils.isEmpty(item.article?.coverUrl)) {
            // Visibility is set only when it differs, because recycled holders may keep the state
            // of an earlier row.
            if (holder.cover?.visibility != View.VISIBLE) {
                holder.cover?.visibility = View.VISIBLE
            }
            ImageUtils.loadImg(item.article?.coverUrl, holder.cover)
        } else {
            if (holder.cover?.visibility != View.GONE) {
                holder.cover?.visibility = View.GONE
            }
        }
        holder.date?.text = sdf.format(item.article?.firstPublicTime)
        // Setting isChecked here fires the holder's listener, which writes the same value back
        // into the row's wrapper.
        holder.checkBox?.isChecked = item.isSelected
    }

    private fun bindEmpty(holder: EmptyHolder, item: PublicationArticleWrapper, position: Int) {

    }

    override fun onPullUp() {
        // Goes to the next page first; onError and onCodeError undo this if the fetch fails.
        pageNum += 1
        doRequest()
    }

    override fun onPullDown() {
        // Restarts at the first page and re-enables pull-up, which an earlier last-page response
        // may have turned off.
        pageNum = 0
        setPullUpEnabled(true)
        doRequest()
    }

    private class GetArticlesRequest(activity: AddPublicationFreeArticleFragment, publicationId: String?) : BaseRequest<AddPublicationFreeArticleFragment, ArticlesResponse>(activity) {
        init {
            putParam("publicationId", publicationId)
            // Fixed page size of 20 rows per request.
            putParam("pageSize", "20")
            putParam("pageNum", getMainObject()!!.pageNum.toString())
        }

        override fun getClazz(): Class<ArticlesResponse> {
            return ArticlesResponse::class.java
        }

        public override fun getUrl(): String {
            return "/zi/publication/pub_artilce"
        }

        override fun onSuccess(baseResponse: ArticlesResponse) {
            getMainObject()!!.pullDone()
            if (baseResponse.data == null) {
                return
            }
            // pageNum is zero-based, so with totalPage 3 the fetch of pageNum 2 gives 3 >= 3 and
            // turns pull-up off; a totalPage of 0 turns it off on the first page.
            if ((getMainObject()!!.pageNum + 1) >= baseResponse.data.totalPage) {
                getMainObject()!!.setPullUpEnabled(false)
            }
            // Only the first page clears the list and stores the raw response in the database
            // cache under this request's url.
            if (getMainObject()!!.pageNum == 0) {
                getMainObject()!!.data.clear()
                DBUtils.getInstance().post(InsertDBCacheRequest(url, stringResponse))
            }
            if (getMainObject()!!.pageNum == 0) {
                getMainObject()!!.data.clear()
            }
            // A first page with no rows adds a single VIEW_TYPE_EMPTY placeholder row and no articles.
            // Rows of that type are ignored by the click handlers.
            if (baseResponse.data.rows == null || baseResponse.data.rows.size <= 0) {
                if (getMainObject()!!.pageNum == 0) {
                    val wrapper = PublicationArticleWrapper()
                    wrapper.type = VIEW_TYPE_EMPTY
                    getMainObject()!!.addData(wrapper)
                }
                getMainObject()!!.notifyDataSetChanged()
                return
            }
            // Wrappers built here keep their default type, so getItemViewType treats them as
            // article rows.
            for (i in 0..(baseResponse.data.rows.size - 1)) {
                val wrapper = PublicationArticleWrapper()
                wrapper.article = baseResponse.data.rows[i]
                getMainObject()!!.addData(wrapper)
            }
            getMainObject()!!.notifyDataSetChanged()
        }

        override fun onError(msg: String) {
            getMainObject()!!.pullDone()
            // Restores the page index so the next pull-up asks for the same page again; page 0
            // stays 0.
            if (getMainObject()!!.pageNum > 0) getMainObject()!!.pageNum -= 1
        }

        override fun onCodeError(articlesResponse: ArticlesResponse) {
            getMainObject()!!.pullDone()
            if (getMainObject()!!.pageNum > 0) getMainObject()!!.pageNum -= 1
        }
    }

    /**
     * Holder for the placeholder row; it holds no child views.
     */
    private class EmptyHolder(view: View, fragment: BaseListFragment<*>) : BlfViewHolder(view, fragment) {}

    private class ItemHolder(view: View, fragment: AddPublicationFreeArticleFragment) : BlfViewHolder(view, fragment) {
        var title: TextView? = null
        var desc: TextView? = null
        var cover: ImageView? = null
        var checkBox: AppCompatCheckBox? = null
        var date: TextView? = null
        /**
         * Holds the fragment weakly; once it is collected, get() returns null and the checkbox
         * callback does nothing.
         */
        private var w: WeakReference<AddPublicationFreeArticleFragment>? = null

        init {
            w = WeakReference(fragment)
            title = view.findViewById(R.id.title) as TextView
            desc = view.findViewById(R.id.content) as TextView
            cover = view.findViewById(R.id.cover_img) as ImageView
            checkBox = view.findViewById(R.id.check_box) as AppCompatCheckBox
            // The checkbox cannot be tapped, so taps reach the row, and its state changes only
            // through bindItem and onItemClick, each of which fires this listener with the
            // holder's current position.
            checkBox?.isEnabled = false
            checkBox?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    w?.get()?.onCheckStatusChanged(position, isChecked)
                }
            })
            date = view.findViewById(R.id.date) as TextView
        }
    }

    private class AddPublicationFreeArticleRequest(fragment: AddPublicationFreeArticleFragment, articleId: String, oldId: String?) : BaseRequest<AddPublicationFreeArticleFragment, BaseResponse>(fragment) {
        init {
            putParam("articleId", articleId)
            // For example, oldId "a1" with articleId "a2" sends "a1", while oldId "a2" with the
            // same articleId, or an empty oldId, sends an empty string.
            putParam("oldId", if (TextUtils.isEmpty(oldId) || oldId.equals(articleId)) "" else oldId)
        }

        override fun onSuccess(baseResponse: BaseResponse?) {
            if (getMainObject() != null) getMainObject()!!.loadingDialog?.dismiss();
            // The caller sees RESULT_OK and the screen closes at once; the list is not refreshed.
            mainObject.activity?.setResult(Activity.RESULT_OK)
            mainObject.activity?.finish()
        }

        override fun onError(msg: String?) {
            if (getMainObject() != null) getMainObject()!!.loadingDialog?.dismiss();
            ToastUtils.showError(msg)
            // Clears every selection flag so the tapped row shows unchecked after the list
            // rebinds.
            getMainObject()?.data?.forEach { it.isSelected = false }
            getMainObject()?.notifyDataSetChanged()
        }

        /**
         * A server-side error code only hides the dialog and shows its desc; selection flags stay
         * as they are.
         */
        override fun onCodeError(k: BaseResponse?) {
            if (getMainObject() != null) getMainObject()!!.loadingDialog?.dismiss();
            ToastUtils.showError(k?.desc)
        }

        override fun getClazz(): Class<BaseResponse> {
            return BaseResponse::class.java
        }

        override fun getUrl(): String {
            return "/zi/publication/is_free"
        }
    }


    private fun onCheckStatusChanged(pos: Int, selected: Boolean) {
        // Only records the flag in the wrapper at pos; bindItem reads it back when the row is
        // bound again.
        data[pos].isSelected = selected
    }

    fun onSubmit(article: Article?) {
        // A row without an article sends nothing and shows no dialog.
        if (article == null) return
        loadingDialog?.show()
        HttpUtils.getInstance().post(AddPublicationFreeArticleRequest(this, article.articleId, oldArticleId))
    }

    /**
     * Placeholder rows and the current free article ignore taps; any other tap toggles the
     * checkbox, which updates the wrapper through its listener, and then submits that article at
     * once.
     */
    override fun onItemClick(view: View?, position: Int) {
        super.onItemClick(view, position)
        if (getItemViewType(position) == VIEW_TYPE_EMPTY) {
            return
        }
        val isAdded = (!TextUtils.isEmpty(oldArticleId)) && (oldArticleId == data[position]?.article?.articleId)
        val checkBox = view?.findViewById(R.id.check_box) as AppCompatCheckBox
        if (isAdded) {
            return
        }
        checkBox.isChecked = !checkBox.isChecked
        onSubmit(data[position].article)
    }

    override fun onItemChildClick(position: Int, view: View?) {
        if (getItemViewType(position) == VIEW_TYPE_EMPTY) {
            return
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The view type comes from the wrapper itself: placeholder rows carry VIEW_TYPE_EMPTY, and
        // article rows keep the wrapper's default type.
        return data[position].type
    }

    companion object {
        // View type of the placeholder row shown when the list is empty
        private const val VIEW_TYPE_EMPTY = 241
    }

}
