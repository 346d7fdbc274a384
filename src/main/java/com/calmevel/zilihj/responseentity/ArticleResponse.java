/*
 * Carries one Article as data, and toString shows it through Article's toString, or null when
 * unset.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.net.BaseResponse;

public class ArticleResponse extends BaseResponse {

    public Article data;

    @Override
    public String toString() {
        return "ArticlesResponse{" +
                "data=" + data +
                '}';
    }
}
