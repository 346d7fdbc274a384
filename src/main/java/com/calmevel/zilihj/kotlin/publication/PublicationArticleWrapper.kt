/*
 * Holds one list entry made of an integer type, a selection flag and an optional Article. These
 * are public fields via @JvmField, and getter/setter pairs read and write the same fields.
 */
package com.calmevel.zilihj.kotlin.publication

import com.calmevel.zilihj.database.Article

class PublicationArticleWrapper {

    /**
     * 内容还是分割符
     */
    @JvmField var type = 0

    @JvmField var isSelected = false

    @JvmField var article: Article? = null

    fun getType(): Int {
        return type
    }

    fun setType(type: Int) {
        this.type = type
    }

    fun getArticle(): Article? {
        return article
    }

    fun setArticle(article: Article?) {
        this.article = article
    }

    fun isSelected(): Boolean {
        return isSelected
    }

    fun setSelected(isSelected: Boolean) {
        this.isSelected = isSelected
    }

}
