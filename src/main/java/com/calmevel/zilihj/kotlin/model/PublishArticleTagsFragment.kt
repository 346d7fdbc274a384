/*
 * Lets the user set the tags, the "original" switch and the public/private condition of an article
 * that arrives in the host activity's intent. It then either returns the edited article as the
 * activity result or just finishes. On init it binds the views and posts a database lookup, and
 * the lookup callback fills the tag list, the switch and the privacy rows. Edited tags come back
 * through dealActivityResult, which stores them, saves the article and posts a TagsChangedEvent.
 * The privacy panel is shown and hidden by sliding two views sideways by the screen width.
 */
package com.calmevel.zilihj.kotlin.model

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.calmevel.zilihj.R
import com.calmevel.zilihj.base.BaseFragment
import com.calmevel.zilihj.component.ui.TagsViewSingleLine
import com.calmevel.zilihj.database.Article
import com.calmevel.zilihj.database.DBUtils
import com.calmevel.zilihj.database.request.GetDBArticleDetailListener
import com.calmevel.zilihj.database.request.GetDBArticleDetailRequest
import com.calmevel.zilihj.database.request.UpdateDBArticleRequest
import com.calmevel.zilihj.event.TagsChangedEvent
import com.calmevel.zilihj.model.AddTagsActivity
import com.calmevel.zilihj.util.GAUtils
import com.calmevel.zilihj.util.LogUtil
import com.calmevel.zilihj.util.Utils
import org.greenrobot.eventbus.EventBus

class PublishArticleTagsFragment : BaseFragment(), View.OnClickListener, GetDBArticleDetailListener {
    private var menu: View? = null
    private var menuPri: View? = null
    private var tips: TextView? = null
    private var privacyText: TextView? = null
    private var oriCreSwitch: SwitchCompat? = null
    private var tagsView: TagsViewSingleLine? = null
    /**
     * Screen width in pixels, used both as the width of the privacy panel and as the distance both
     * panels slide.
     */
    private val offset = Utils.getScreenWidth().toFloat()
    /**
     * Set at the start of each slide rather than at its end, so a back press during an animation
     * reverses toward the other state.
     */
    private var isShowPrivacy: Boolean = false

    /**
     * Starts as the intent's copy and is replaced by the database copy after the lookup, and again
     * after each successful tag update.
     */
    private var article: Article? = null

    private var pri: View? = null
    private var pub: View? = null
    /**
     * Kept in display order; it is joined with commas into the article's tagNamesReserved.
     */
    private var tags = ArrayList<String>()

    override fun onViewInit() {
        // With no article the activity finishes before any view is bound or listener set, so no
        // click can reach the !! accesses below.
        article = activity?.intent?.getParcelableExtra("article")
        if (null == article) {
            activity?.finish()
            return
        }
        tips = findViewById(R.id.tips) as TextView
        menu = findViewById<View>(R.id.navi)
        menuPri = findViewById<View>(R.id.menu_pri)
        // The privacy panel is made exactly one screen wide, matching the distance showPrivacy
        // moves it.
        menuPri!!.layoutParams = menuPri!!.layoutParams.apply { this.width = offset.toInt() }
        privacyText = findViewById(R.id.privacy_text) as TextView
        tagsView = findViewById(R.id.tags_view) as TagsViewSingleLine
        oriCreSwitch = findViewById(R.id.ori_cre_switch) as SwitchCompat
        pri = findViewById<View>(R.id.privacy_selected)
        pub = findViewById<View>(R.id.public_selected)

        findViewById<View>(R.id.publish).setOnClickListener(this)
        findViewById<View>(R.id.save_draft).setOnClickListener(this)
        findViewById<View>(R.id.h_scroll_view).setOnClickListener(this)
        findViewById<View>(R.id.tags_view).setOnClickListener(this)
        findViewById<View>(R.id.privacy).setOnClickListener(this)
        findViewById<View>(R.id.tags_container).setOnClickListener(this)

        findViewById<View>(R.id.ret_back).setOnClickListener(this)
        findViewById<View>(R.id.privacy_container).setOnClickListener(this)
        findViewById<View>(R.id.public_container).setOnClickListener(this)

        // The switch, tags and privacy rows are filled in from the stored copy, or from the intent's article if the lookup fails.
        DBUtils.getInstance().post(GetDBArticleDetailRequest(this, article!!.id))
    }

    /**
     * isPublic is true when the article's condition is 0. Visibility is only assigned when it
     * differs from the target, and each branch shows one selection mark and hides the other.
     */
    private fun reset(isPublic: Boolean) {
        if (isPublic) {
            tips!!.text = getString(R.string.pub_tips)
            privacyText!!.text = "公开"
            if (pub!!.visibility != (View.VISIBLE)) {
                pub!!.visibility = (View.VISIBLE)
            }
            if (pri!!.visibility != (View.GONE)) {
                pri!!.visibility = (View.GONE)
            }
        } else {
            tips!!.text = getString(R.string.pri_tips)
            privacyText!!.text = "私有"
            if (pub!!.visibility != (View.GONE)) {
                pub!!.visibility = (View.GONE)
            }
            if (pri!!.visibility != (View.VISIBLE)) {
                pri!!.visibility = (View.VISIBLE)
            }
        }
    }

    override fun onClick(v: View) {
        LogUtil.e("OnClickCLICKCLICKCLICKCLICKCLICKCLICKCLICKCLICKCLICKCLICK")
        val id = v.id
        when (id) {
            // All three tag areas open the tag editor with the current list under request code
            // 61681. The edited list returns through dealActivityResult.
            R.id.h_scroll_view, R.id.tags_container, R.id.tags_view -> {
                AddTagsActivity.startActivity(activity, tags, 61681)
            }
            R.id.privacy -> showPrivacy(true)
            R.id.ret_back -> showPrivacy(false)
            R.id.privacy_container ->{
                // Condition 1 marks the article private and 0 marks it public. The choice is
                // written only to the in-memory article and travels with the result or the next
                // database update.
                article?.setCondition(1)
                reset(false)
            }
            R.id.public_container -> {
                article?.setCondition(0)
                reset(true)
            }
            R.id.space -> saveAndFinish()
            R.id.publish -> publish(false,"")
            R.id.save_draft -> saveDraft()
        }
    }


    /**
     * Public entry that publishes the article and adds the target publication's id to the result.
     */
    fun publishArticleToPublication(publicationId: String) {
        publish(true, publicationId)
    }

    /**
     * Copies the switch (checked gives origin 1, otherwise 0) and the tags into the article, so
     * ["a","b"] becomes "a,b" and an empty list becomes "". The result intent carries a type extra
     * and the article under "data". It also carries "id" only on the publication path.
     */
    fun publish(addToPublication: Boolean, publicationId: String) {
        article!!.setOrigin(if (oriCreSwitch!!.isChecked) 1 else 0)
        if (tags.size == 0) {
            article!!.setTagNamesReserved("")
        } else {
            article!!.setTagNamesReserved(tags.joinToString(","))
        }
        val intent = Intent()
        if (addToPublication){
            intent.putExtra("type", 3843)
            intent.putExtra("id",publicationId)
        }else{
            intent.putExtra("type", 17)//发布文章
        }
        val bundle = Bundle()
        bundle.putParcelable("data", article)
        intent.putExtras(bundle)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    /**
     * The first back press closes an open privacy panel, and a later one saves and finishes.
     */
    fun onBackPressed() {
        if (isShowPrivacy) {
            showPrivacy(false)
        } else {
            saveAndFinish()
        }
    }

    /**
     * Updates the article in memory the same way publish does, but sets no result before
     * finishing.
     */
    private fun saveAndFinish() {
        article!!.setOrigin(if (oriCreSwitch!!.isChecked) 1 else 0)
        if (tags.size == 0) {
            article!!.setTagNamesReserved("")
        } else {
            article!!.setTagNamesReserved(tags.joinToString(","))
        }
        activity?.finish()
    }

    /**
     * Same article update as publish, but it returns type 18 and never includes a publication id.
     */
    private fun saveDraft() {
        article!!.setOrigin(if (oriCreSwitch!!.isChecked) 1 else 0)
        if (tags.size == 0) {
            article!!.setTagNamesReserved("")
        } else {
            article!!.setTagNamesReserved(tags.joinToString(","))
        }
        val intent = Intent()
        intent.putExtra("type", 18)//保存草稿
        val bundle = Bundle()
        bundle.putParcelable("data", article)
        intent.putExtras(bundle)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    private fun showPrivacy(isShow: Boolean) {
        // Any running slide is stripped of its listeners and cancelled before a new one starts, so two
        // animators never drive the same view. Each new slide starts from the view's current
        // translationX, so reversing mid-way continues from where the panel is.
        isShowPrivacy = isShow
        if (menu!!.tag != null) {
            (menu!!.tag as ObjectAnimator).removeAllListeners()
            (menu!!.tag as ObjectAnimator).cancel()
        }
        if (menuPri!!.tag != null) {
            (menuPri!!.tag as ObjectAnimator).removeAllListeners()
            (menuPri!!.tag as ObjectAnimator).cancel()
        }
        val o1: ObjectAnimator
        val o2: ObjectAnimator

        if (isShow) {
            GAUtils.onScreen("/create/settings/sharing")
            o1 = ObjectAnimator.ofFloat(menu!!, "translationX", menu!!.translationX, -offset).setDuration(300)
            menu!!.tag = o1
            o2 = ObjectAnimator.ofFloat(menuPri!!, "translationX", menuPri!!.translationX, -offset).setDuration(300)
            menuPri!!.tag = o2
        } else {
            o1 = ObjectAnimator.ofFloat(menu!!, "translationX", menu!!.translationX, 0f).setDuration(300)
            menu!!.tag = o1
            o2 = ObjectAnimator.ofFloat(menuPri!!, "translationX", menuPri!!.translationX, 0f).setDuration(300)
            menuPri!!.tag = o2
        }
        o1.start()
        o2.start()
    }

    /**
     * Splits the stored tags on commas, and dropLastWhile removes only trailing empty pieces. So
     * "a,b," yields a and b, while an empty piece in the middle is kept. The pieces are appended
     * to the existing list.
     */
    override fun onGetDBArticleDetailSuccess(article: Article?) {
        this.article = article

        if (!TextUtils.isEmpty(article!!.tagNamesReserved)) {
            val arr = article.tagNamesReserved.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (str in arr) {
                tags.add(str)
            }
        }
        tagsView!!.setTags(tags)

        // Only origin 1 turns the switch on, and only condition 0 shows the public row.
        oriCreSwitch!!.isChecked = article.origin == 1

        reset(article.condition == 0)
    }

    /**
     * On lookup failure the intent's article is used instead, so the screen is still filled.
     */
    override fun onGetDBArticleDetailError(error: String) {
        onGetDBArticleDetailSuccess(article)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_publish_article_tags
    }


    /**
     * A null intent changes nothing. A missing "data" list keeps the current tags, but they are
     * still redrawn, written into the article and saved.
     */
    fun dealActivityResult(data: Intent?) {
        if (data == null)
            return
        val list = data.getStringArrayListExtra("data")
        if (list != null) {
            tags = list
        }
        tagsView!!.setTags(tags)
        // Builds the same comma-joined string as joinToString, so ["x","y"] gives "x,y" and an
        // empty list gives "".
        val sbStr = StringBuilder()
        for (str in tags) {
            if (sbStr.isNotEmpty()) {
                sbStr.append(",").append(str)
            } else {
                sbStr.append(str)
            }
        }
        article!!.setTagNamesReserved(sbStr.toString())
        DBUtils.getInstance().post(object : UpdateDBArticleRequest(article!!) {
            override fun onSuccess(article: Article) {
                onUpdateArticleSuccess(article)
            }

            override fun onError(error: String) {
                super.onError(error)
            }
        })
    }

    /**
     * The saved copy replaces the field, so a later publish or draft returns it, and
     * TagsChangedEvent carries it to subscribers.
     */
    private fun onUpdateArticleSuccess(article: Article) {
        this.article = article

        EventBus.getDefault().post(TagsChangedEvent(article))

    }

}
