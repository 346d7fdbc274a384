/*
 * Stand-in for Google Analytics (play-services-analytics), which no registry serves. Nothing is
 * sent: each hit, with the tracker's own parameters merged in, is kept in a list.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new HashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();
    private long sessionTimeoutSeconds = 30 * 60;
    private long lastHitTime;
    private boolean autoActivityTracking;

    Tracker() {
    }

    /**
     * Sets a parameter sent with every later hit.
     */
    public synchronized void set(String key, String value) {
        params.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    /**
     * Sets how long the app may be away before its next hit starts a new session.
     */
    public synchronized void setSessionTimeout(long seconds) {
        sessionTimeoutSeconds = seconds;
    }

    /**
     * Whether activity starts are tracked as screen views by themselves; this stand-in tracks no
     * activity by itself, as with false.
     */
    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    /**
     * With true, an uncaught exception is kept as a fatal exception hit before it goes on to the
     * handler that was there before.
     */
    public void enableExceptionReporting(boolean enabled) {
        if (!enabled) {
            return;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Map<String, String> hit = new HashMap<>();
                hit.put("&t", "exception");
                hit.put("&exd", e.toString());
                hit.put("&exf", "1");
                send(hit);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                } else {
                    System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                    e.printStackTrace();
                }
            }
        });
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(params);
        sent.putAll(hit);
        long now = System.currentTimeMillis();
        if (lastHitTime == 0 || now - lastHitTime > sessionTimeoutSeconds * 1000L) {
            sent.put("&sc", "start");
        }
        lastHitTime = now;
        hits.add(sent);
    }

    /**
     * The hits sent so far, oldest first.
     */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(hits);
    }
}
