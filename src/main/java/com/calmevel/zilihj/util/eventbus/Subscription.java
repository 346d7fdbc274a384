/*
 * Base for event handlers; the event type is read at construction from the subclass's generic
 * superclass, so a subclass must extend Subscription directly with a concrete class as type
 * argument, or the casts fail.
 */
package com.calmevel.zilihj.util.eventbus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 订阅 T 类型的事件，事件在 dispatch 的线程上交给 handleMessage。子类直接继承 Subscription&lt;T&gt;，
 * 事件类型从泛型参数取得。
 */
public abstract class Subscription<T extends IEvent> {

    final Mode mode;
    final Class<?> eventType;

    public Subscription() {
        this(Mode.single);
    }

    public Subscription(Mode mode) {
        this.mode = mode;
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        this.eventType = (Class<?>) type;
    }

    public abstract void handleMessage(T event);
}
