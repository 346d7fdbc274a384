/*
 * String constants for the kinds of dynamic entries. Interface fields are implicitly public static
 * final, so callers compile the literal values in and must be rebuilt after a value changes.
 */
package com.calmevel.zilihj.responseentity;

public interface DynamicType {
    String COMMENT = "comment";                             //评论
    String COMMENT_AT = "comment_at";                       //评论@
    /**
     * Several names differ from their values, such as FAVORITE holding favorite_article, so search
     * by the literal when tracing uses.
     */
    String FAVORITE = "favorite_article";                   //喜欢
    String EDIT_OFFER = "selection_article";                //编辑推发稿通知
    String IN_TOPIC = "in_topic";                           //加入专题
    String PUBLICATION_VERIFY = "publication_pass";         //专栏审核通过
    String FOLLOW = "follower";                             //关注
    String PUBLICATION_ORDER = "publication_user";          //专栏新增订阅
    String PUBLICATION_ADD_ARTICLE = "publication_article"; //专栏新增文章
    String PAY_ARTICLE = "pay_article";                     //付费文章
}
