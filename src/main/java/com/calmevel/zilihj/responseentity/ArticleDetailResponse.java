/*
 * Wraps a single Article as the response data; toString prints it through Article's own toString,
 * or prints null when data is unset.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.net.BaseResponse;

public class ArticleDetailResponse extends BaseResponse {

    public Article data;

    @Override
    public String toString() {
        return "ArticlesResponse{" +
                "data=" + data +
                '}';
    }
}
