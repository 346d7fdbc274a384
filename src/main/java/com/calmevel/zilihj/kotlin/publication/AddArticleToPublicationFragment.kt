/*
 * Lists the current user's articles page by page so that several can be ticked and added to one
 * publication. initViews checks the stored user and the "id" extra, then fetches page 0 through
 * GetArticlesRequest. Pull gestures move pageNum and fetch again, and each response fills or
 * replaces the shared list of PublicationArticleWrapper rows. Ticking a row, either on its check
 * box or by tapping the row, writes the checked state into its wrapper, and onSubmit later reads
 * those flags. AddArticleToPublicationRequest sends the chosen ids and, on success, closes the
 * activity with RESULT_OK.
 */
package com.calmevel.zilihj.kotlin.publication

import android.app.Activity
import android.support.v7.widget.AppCompatCheckBox
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.calmevel.zilihj.R
import com.calmevel.zilihj.base.BaseListFragment
import com.calmevel.zilihj.database.DBUtils
import com.calmevel.zilihj.database.User
import com.calmevel.zilihj.database.request.InsertDBCacheRequest
import com.calmevel.zilihj.img.ImageUtils
import com.calmevel.zilihj.net.BaseRequest
import com.calmevel.zilihj.net.BaseResponse
import com.calmevel.zilihj.net.HttpUtils
import com.calmevel.zilihj.responseentity.ArticlesResponse
import com.calmevel.zilihj.util.ToastUtils

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat

class AddArticleToPublicationFragment: BaseListFragment<PublicationArticleWrapper>() {
    private var user: User? = null
    /**
     * Zero-based page index. GetArticlesRequest reads it when the request object is built, so it
     * must change before doRequest runs, and failed loads step it back.
     */
    private var pageNum: Int = 0
    private var publicationId: String = ""
    /**
     * Joins the ids of every selected wrapper with commas, then drops the trailing comma:
     * selecting ids a and b builds "a,b," and sends "a,b". If nothing is selected, the builder
     * stays empty and only an error toast is shown.
     */
    fun onSubmit() {
        val articleIds = kotlin.text.StringBuilder()
        for (wrapper in getData()) {
            if (wrapper.isSelected()) {
                articleIds.append("${wrapper.getArticle()?.articleId},")
            }
        }
        if (TextUtils.isEmpty(articleIds.toString().trim())) {
            ToastUtils.showError("请选则需要添加到字刊的文章")
            return
        }
        HttpUtils.getInstance().post(AddArticleToPublicationRequest(this, articleIds.dropLast(1).toString()))
    }

    override fun initViews() {
        user = DBUtils.getInstance().user
        // Both customerId and token are required. doRequest later dereferences user with !!, so
        // returning here keeps it from running without a user.
        if (user == null || TextUtils.isEmpty(user?.customerId) || TextUtils.isEmpty(user?.token)) {
            ToastUtils.showError("请先登录")
            activity?.finish()
            return
        }
        // Read from the "id" extra that AddArticleToPublicationActivity.startActivity puts on the
        // intent; a missing extra becomes an empty string and closes the screen.
        publicationId = activity?.intent?.getStringExtra("id")?:""
        if (TextUtils.isEmpty(publicationId)) {
            ToastUtils.showError("字刊信息异常")
            activity?.finish()
            return
        }
        setOnItemChildClickListener(R.id.check_box)
        doRequest()
    }

    override fun getItemViewId(viewType: Int): Int {
        // 241 marks the placeholder row that GetArticlesRequest adds when the first page has no
        // articles; every other type uses the normal article row layout.
        if (viewType == 241) {
            return R.layout.kotlin_fragment_add_article_to_publication_list_item_empty
        }
        return R.layout.kotlin_fragment_edit_publication_list_item
    }

    override fun getViewHolder(view: View?, type: Int): BlfViewHolder {
        if (type == 241) {
            return EmptyHolder(view!!, this)
        }
        return ItemHolder(view!!, this)
    }

    override fun getItemViewType(position: Int): Int {
        // The view type comes from each wrapper, so placeholder rows and article rows share one
        // list.
        return getData()[position].getType()
    }

    override fun onBind(type: Int, viewHolder: BlfViewHolder?, item: PublicationArticleWrapper?, position: Int) {
        super.onBind(type, viewHolder, item, position)
        if (type == 241) {
            // item is forced non-null, so the base list must pass a row for every bound position.
            bindEmpty(viewHolder as EmptyHolder, item!!, position)
        } else {
            bindItem(viewHolder as ItemHolder, item!!, position)
        }
    }

    override fun onItemChildClick(position: Int, view: View?) {
        if (getItemViewType(position) == 241) {
            return
        }
    }

    override fun onItemClick(view: View?, position: Int) {
        super.onItemClick(view, position)
        if (getItemViewType(position) == 241) {
            return
        }
        // Toggling the check box fires its change listener in ItemHolder, which stores the new
        // state in the wrapper. The cast assumes the clicked view is an article row that contains
        // a check box.
        val checkBox = view?.findViewById<View>(R.id.check_box) as AppCompatCheckBox
        checkBox.isChecked = !checkBox.isChecked
    }

    /**
     * 绑定正常数据
     */
    private fun bindItem(vh: ItemHolder, item: PublicationArticleWrapper?, position: Int) {
        vh.title?.text = item?.getArticle()?.title
        vh.desc?.text = item?.getArticle()?.desc
        val coverUrl = item?.getArticle()?.coverUrl
        if (!TextUtils.isEmpty(coverUrl)) {
            // Visibility is set in both branches because recycled rows can still carry the
            // previous article's state; it is only written when it differs.
            if (vh.cover?.visibility != View.VISIBLE) {
                vh.cover?.visibility = View.VISIBLE
            }
            ImageUtils.loadImg(item?.getArticle()?.coverUrl, vh.cover)
        } else {
            if (vh.cover?.visibility != View.GONE) {
                vh.cover?.visibility = View.GONE
            }
        }
        vh.date?.text = sdf.format(item?.getArticle()?.firstPublicTime)
        // Restoring the wrapper's flag keeps recycled rows from showing another row's tick. If the
        // value differs, the check box listener runs and writes the same value back.
        vh.checkBox?.isChecked = item!!.isSelected()
    }

    private fun onCheckStatusChanged(position: Int, isChecked: Boolean) {
        // Selection is kept in the wrapper rather than the view, so onSubmit also sees rows that
        // have scrolled off screen.
        getData()[position].setSelected(isChecked)
    }

    /**
     * 绑定空的item数据
     */
    private fun bindEmpty(vh: EmptyHolder, item: PublicationArticleWrapper, position: Int) {

    }

    override fun onPullDown() {
        // Pull-down restarts at page 0 and re-enables paging, which GetArticlesRequest may have
        // switched off after the last page.
        pageNum = 0
        setPullUpEnabled(true)
        doRequest()
    }

    override fun onPullUp() {
        // The page is advanced before the request is built because GetArticlesRequest copies
        // pageNum in its init.
        pageNum++
        doRequest()
    }

    private fun doRequest() {
        HttpUtils.getInstance().post(GetArticlesRequest(this, user!!.customerId))
    }

    private class EmptyHolder(itemView: View, fragment: BaseListFragment<*>): BlfViewHolder(itemView, fragment)

    private class ItemHolder(itemView: View, fragment: AddArticleToPublicationFragment): BlfViewHolder(itemView, fragment) {
        /**
         * Weak reference: once the fragment is collected, the check listener below does nothing.
         */
        private var fragmentRef: WeakReference<AddArticleToPublicationFragment>? = null
        var title: TextView? = null
        var desc: TextView? = null
        var cover: ImageView? = null
        var checkBox: AppCompatCheckBox? = null
        var date: TextView? = null

        init {
            fragmentRef = WeakReference<AddArticleToPublicationFragment>(fragment)
            title = itemView.findViewById<View>(R.id.title) as TextView
            desc = itemView.findViewById<View>(R.id.content) as TextView
            cover = itemView.findViewById<View>(R.id.cover_img) as ImageView
            checkBox = itemView.findViewById<View>(R.id.check_box) as AppCompatCheckBox
            checkBox?.setOnCheckedChangeListener { _, isChecked ->
                kotlin.run {
                    fragmentRef?.get()?.onCheckStatusChanged(position, isChecked)
                }
            }
            date = itemView.findViewById<View>(R.id.date) as TextView
        }
    }

    /**
     * Row date pattern of two-digit month and day with the literal characters between them; for
     * example, month 03 and day 07 appear as "03 月 07 日".
     */
    private val sdf = SimpleDateFormat("MM 月 dd 日")

    /**
     * 获取用户自己的文章
     */
    private class GetArticlesRequest(activity: AddArticleToPublicationFragment, userId: String): BaseRequest<AddArticleToPublicationFragment, ArticlesResponse>(activity) {

        // The user's id is sent as both customerId and otherId. pageSize is fixed at 10, and
        // pageNum is read once here.
        init {
            putParam("customerId", userId)
            putParam("otherId", userId)
            putParam("pageSize", "10")
            putParam("pageNum", getMainObject()!!.pageNum.toString())
        }

        override fun onSuccess(baseResponse: ArticlesResponse) {
            // pullDone runs first so that the refresh or load-more indicator stops even when data
            // is null.
            getMainObject()!!.pullDone()
            if (baseResponse.data == null) {
                return
            }
            // Paging stops at the last page: with pageNum 2 and totalPage 3, 2 + 1 >= 3 disables
            // pull-up.
            if (getMainObject()!!.pageNum + 1 >= baseResponse.data.totalPage) {
                getMainObject()!!.setPullUpEnabled(false)
            }
            // A first page replaces the list and stores the raw response in the database cache
            // under the request URL.
            if (getMainObject()!!.pageNum == 0) {
                getMainObject()!!.getData().clear()
                //将当前查询到的内容插入数据库缓存
                DBUtils.getInstance().post(InsertDBCacheRequest(getUrl(), getStringResponse()))
            }
            if (getMainObject()!!.pageNum == 0) {
                getMainObject()!!.getData().clear()
            }
            // An empty or missing row list on the first page adds one placeholder row of type 241
            // instead of articles.
            if (baseResponse.data.rows == null || baseResponse.data.rows.size <= 0) {
                if (getMainObject()!!.pageNum == 0) {
                    val emptyWrapper = PublicationArticleWrapper()
                    emptyWrapper.setType(241)
                    getMainObject()!!.addData(emptyWrapper)
                }
                getMainObject()!!.notifyDataSetChanged()
                return
            }
            // Rows are appended in server order, so later pages extend the list built by earlier
            // ones.
            for (i in 0..(baseResponse.data.rows.size - 1)) {
                val wrapper = PublicationArticleWrapper()
                wrapper.setArticle(baseResponse.data.rows[i])
                getMainObject()!!.addData(wrapper)
            }
            getMainObject()!!.notifyDataSetChanged()
        }

        override fun onError(msg: String) {
            getMainObject()!!.pullDone()
            // A failed page is undone so that the next pull-up asks for the same page again; page
            // 0 never goes below zero.
            if (getMainObject()!!.pageNum > 0) {
                getMainObject()!!.pageNum--
            }
        }
        
        public override fun getUrl(): String {
            return "/zi/user/personal_creation_self"
        }

        // Server-reported failures roll back pageNum in the same way as onError.
        override fun onCodeError(articlesResponse: ArticlesResponse) {
            getMainObject()!!.pullDone()
            if (getMainObject()!!.pageNum > 0) {
                getMainObject()!!.pageNum--
            }
        }

        override fun getClazz(): Class<ArticlesResponse> {
            return ArticlesResponse::class.java
        }
        
    }

    /**
     * 将文章添加到字刊中
     */
    private class AddArticleToPublicationRequest(fragment: AddArticleToPublicationFragment, articleId: String) : BaseRequest<AddArticleToPublicationFragment, BaseResponse>(fragment) {

        init {
            putParam("articleId", articleId)
            // publicationId is read from the fragment when the request is built, after initViews
            // has checked that it is not empty.
            putParam("publicationId", mainObject.publicationId)
        }

        override fun onSuccess(baseResponse: BaseResponse?) {
            // RESULT_OK tells the screen that called startActivityForResult that articles were
            // added, and then this screen closes.
            mainObject.activity?.setResult(Activity.RESULT_OK)
            mainObject.activity?.finish()
        }

        override fun onCodeError(k: BaseResponse?) {
            // On failure the screen stays open with the selection kept, and a toast shows the
            // server's desc or, in onError, the message.
            ToastUtils.showError(k?.desc)
        }

        override fun getUrl(): String {
            return "/zi/publication/article_add"
        }

        override fun onError(msg: String?) {
            ToastUtils.showError(msg)
        }

        override fun getClazz(): Class<BaseResponse> {
            return BaseResponse::class.java
        }
        
    }
}
