/*
 * Stand-in for the Google Analytics SDK's hit builders: a hit is a map of its fields.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Hits are keyed by plain names (type, category, cd plus index) in this stub, unlike Google
 * Analytics, whose hit keys are parameters such as &t and &ec.
 */
public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> mHit = new HashMap<String, String>();

        public EventBuilder() {
            mHit.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            mHit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mHit.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mHit);
        }
    }

    public static class ScreenViewBuilder {
        private final Map<String, String> mHit = new HashMap<String, String>();

        public ScreenViewBuilder() {
            mHit.put("type", "screenview");
        }

        public ScreenViewBuilder setCustomDimension(int index, String dimension) {
            mHit.put("cd" + index, dimension);
            return this;
        }

        public ScreenViewBuilder setProductAction(ProductAction action) {
            mHit.putAll(action.getFields());
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mHit);
        }
    }
}
