/*
 * Callback for topic contribution requests: success with its ids, or an error message.
 */
package com.calmevel.zilihj.component.light.commen;

public interface TopicDeliverListener {

    void onDeliverSuccess(String topicId, String contentId);

    void onDeliverError(String alert);

}
