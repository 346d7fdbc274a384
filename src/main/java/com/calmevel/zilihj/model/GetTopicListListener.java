/*
 * The success callback gets the list of topics, and the error callback gets a displayable message.
 */
package com.calmevel.zilihj.model;

import com.calmevel.zilihj.responseentity.Topic;

import java.util.ArrayList;

public interface GetTopicListListener {
    void onGetTopicSuccess(ArrayList<Topic> topics);

    void onGetTopicError(String msg);
}
