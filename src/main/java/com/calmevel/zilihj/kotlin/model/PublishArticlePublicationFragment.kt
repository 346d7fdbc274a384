/*
 * Publication page of the publish screen: its publish button reads the id selected in the child
 * list fragment and, when the host is PublishArticleActivity and the id is neither null nor empty,
 * asks the host to publish the article there.
 */
package com.calmevel.zilihj.kotlin.model

import android.text.TextUtils
import android.widget.TextView

import com.calmevel.zilihj.R
import com.calmevel.zilihj.base.BaseFragment

class PublishArticlePublicationFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_publish_article_publication
    }

    private var fragment:PublishArticlePublicationListFragment? = null

    override fun onViewInit() {
        fragment = childFragmentManager.findFragmentById(R.id.fragment) as PublishArticlePublicationListFragment?
        (findViewById(R.id.publish) as TextView).setOnClickListener {
            if (activity is PublishArticleActivity) {
                val publicationId = fragment?.getPublicationId()
                if (!TextUtils.isEmpty(publicationId)){
                    (activity as PublishArticleActivity).pushArticleToPublication(publicationId!!)
                }
            }
        }
    }
}
