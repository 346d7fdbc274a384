/*
 * Glide image target that, once the bitmap loads at the requested size, shares an article with it:
 * to WeChat chat or Moments when the type says so, otherwise to Weibo. The activity is held only
 * softly, so if it is collected the share is dropped.
 */
package com.calmevel.zilihj.model

import android.app.Activity
import android.graphics.Bitmap

import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.calmevel.zilihj.database.Article
import com.calmevel.zilihj.weibo.WeiboHelper
import com.calmevel.zilihj.wxapi.WeChatHelper

import java.lang.ref.SoftReference

class GlideArticleShareLis @JvmOverloads constructor(act: Activity,
                                                     val article: Article,
                                                     w: Int, h: Int,
                                                     val type: WeChatHelper.TYPE? = null) : SimpleTarget<Bitmap>(w, h) {
    /**
     * Lets the activity be collected during loading; it is checked before sharing and passed to
     * Weibo.
     */
    private val sr: SoftReference<Activity> = SoftReference(act)

    override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
        if (null == sr.get()) return
        // A null type skips WeChat entirely and falls through to Weibo.
        type?.let {
            when (type) {
                WeChatHelper.TYPE.TYPE_WECHAT -> {
                    WeChatHelper.shareToWeChat(article.shareUrl, article.title, article.desc, WeChatHelper.TYPE.TYPE_WECHAT, resource)
                    return
                }
                WeChatHelper.TYPE.TYPE_MOMENT -> {
                    WeChatHelper.shareToWeChat(article.shareUrl, article.title, article.desc, WeChatHelper.TYPE.TYPE_MOMENT, resource)
                    return
                }
                // any other type is shared to Weibo below
                else -> {}
            }
        }
        // Weibo text brackets the title and adds the author's nickname, linking detailUrl, whereas
        // WeChat shares shareUrl.
        WeiboHelper.getInstance().shareToWeibo(
                sr.get(),
                resource,
                "「" + article.title + "」" + "作者： " + article.nickname + " （分享自 @示例应用 ） ",
                article.title, article.desc, article.detailUrl)
    }
}
