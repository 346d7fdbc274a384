package com.calmevel.zilihj.util.eventbus;

/**
 * 编辑器内事件，由 EventBus.dispatch 发给订阅了该类型的 Subscription
 */
public interface IEvent {
}
