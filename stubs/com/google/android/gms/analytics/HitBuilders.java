/*
 * Stand-in for Google Analytics (play-services-analytics), which no registry serves: the builders
 * the app calls. A hit is a map of Measurement Protocol parameters.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder {
        final Map<String, String> params = new HashMap<>();

        HitBuilder(String hitType) {
            params.put("&t", hitType);
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class EventBuilder extends HitBuilder {

        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            params.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            params.put("&ev", Long.toString(value));
            return this;
        }
    }

    public static class SocialBuilder extends HitBuilder {

        public SocialBuilder() {
            super("social");
        }

        public SocialBuilder setNetwork(String network) {
            params.put("&sn", network);
            return this;
        }

        public SocialBuilder setAction(String action) {
            params.put("&sa", action);
            return this;
        }

        public SocialBuilder setTarget(String target) {
            params.put("&st", target);
            return this;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {

        public ScreenViewBuilder() {
            super("screenview");
        }
    }
}
