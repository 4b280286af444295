/*
 * A stand-in for Google Analytics' HitBuilders, not the real library: build a hit as a map of
 * named fields.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HitBuilders {
    private HitBuilders() {
    }

    public static class AppViewBuilder {
        public Map<String, String> build() {
            // Plain field names are used; the library keys hit fields by Measurement Protocol
            // parameter names.
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put("hitType", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> hit = new LinkedHashMap<>();

        public EventBuilder() {
            hit.put("hitType", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("category", category);
        }

        public EventBuilder setAction(String action) {
            return set("action", action);
        }

        public EventBuilder setLabel(String label) {
            return set("label", label);
        }

        public EventBuilder setValue(long value) {
            return set("value", String.valueOf(value));
        }

        public EventBuilder setCustomDimension(int index, String dimension) {
            return set("dimension" + index, dimension);
        }

        public EventBuilder setCustomMetric(int index, float metric) {
            return set("metric" + index, String.valueOf(metric));
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(hit);
        }

        private EventBuilder set(String field, String value) {
            hit.put(field, value);
            return this;
        }
    }
}
