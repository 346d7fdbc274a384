/*
 * Response whose data is a bare list of Article, with no paging counters.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

public class PublicationFreeArticlesResponse extends BaseResponse {
    public ArrayList<Article> data;
}
