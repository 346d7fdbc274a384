/*
 * Payload-free event marking user logout; it carries no fields at all.
 */
package com.calmevel.zilihj.event;

public class UserLogoutEvent {

    public UserLogoutEvent() {

    }
}
