/*
 * Payload-free event whose type alone is the signal; it carries no data.
 */
package com.calmevel.zilihj.event;

public class WeChatToHomeEvent {
    public WeChatToHomeEvent(){

    }
}
