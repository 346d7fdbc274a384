/*
 * A lazily created, process-wide event bus. Subscriptions sit as weak references in one list
 * guarded by the bus's monitor; register adds them, pruning stale or replaced entries, and
 * dispatch delivers an event to each live subscription whose type it is an instance of.
 */
package com.calmevel.zilihj.util.eventbus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 编辑器内的事件总线。订阅只被弱引用，订阅者自己持有 Subscription（注册后不再注销，订阅者回收后订阅随之失效）。
 */
public class EventBus {

    /**
     * volatile lets the double-checked creation in getDefault publish a fully built instance to
     * other threads.
     */
    private static volatile EventBus instance;

    private final List<WeakReference<Subscription>> subscriptions = new ArrayList<>();

    private EventBus() {
    }

    public static EventBus getDefault() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    /**
     * Mode.single 的订阅会替换掉同一类之前注册的订阅
     */
    public synchronized void register(Subscription subscription) {
        Iterator<WeakReference<Subscription>> iterator = subscriptions.iterator();
        while (iterator.hasNext()) {
            Subscription registered = iterator.next().get();
            // Besides collected entries, this drops an earlier registration of the same object, so
            // re-registering never doubles delivery, and, when the new one is single, any
            // subscription of exactly the same class, whatever its mode.
            if (registered == null || registered == subscription
                    || (subscription.mode == Mode.single && registered.getClass() == subscription.getClass())) {
                iterator.remove();
            }
        }
        subscriptions.add(new WeakReference<>(subscription));
    }

    /**
     * 在当前线程上依次交给订阅了该事件类型的订阅
     */
    @SuppressWarnings("unchecked")
    public void dispatch(IEvent event) {
        List<Subscription> receivers = new ArrayList<>();
        synchronized (this) {
            Iterator<WeakReference<Subscription>> iterator = subscriptions.iterator();
            while (iterator.hasNext()) {
                Subscription subscription = iterator.next().get();
                if (subscription == null) {
                    iterator.remove();
                } else if (subscription.eventType.isInstance(event)) {
                    receivers.add(subscription);
                }
            }
        }
        // Handlers run on a snapshot after the lock is released, so a handler may register without
        // disturbing the list being iterated.
        for (Subscription subscription : receivers) {
            subscription.handleMessage(event);
        }
    }
}
