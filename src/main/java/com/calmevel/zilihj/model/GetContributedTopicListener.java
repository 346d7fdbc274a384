/*
 * The success callback gets a list of strings, and the error callback gets a displayable message.
 */
package com.calmevel.zilihj.model;

import java.util.ArrayList;

public interface GetContributedTopicListener {
    void onGetContributedTopicSuccess(ArrayList<String> strings);

    void onGetContributedTopicError(String message);
}
