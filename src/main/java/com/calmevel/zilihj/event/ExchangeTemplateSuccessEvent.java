/*
 * Payload-free event marking a successful template exchange through its type alone.
 */
package com.calmevel.zilihj.event;

public class ExchangeTemplateSuccessEvent {
    public ExchangeTemplateSuccessEvent() {
    }
}
