/*
 * Carries a reply with two lists under data, banners and topic. Each list is null unless the
 * decoder fills it.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

public class TopicResponse extends BaseResponse {

    public Content data;

    public static class Content {

        public ArrayList<Banner> banners;
        public ArrayList<Topic> topic;
    }

}
