/*
 * A stand-in for the Facebook SDK's ShareOpenGraphObject, not the real library: named properties.
 */
package com.facebook.share.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Copies the builder's string and photo properties in insertion order; toString lists them inside
 * an action's printed text.
 */
public final class ShareOpenGraphObject {
    private final Map<String, Object> properties;

    ShareOpenGraphObject(Builder builder) {
        properties = new LinkedHashMap<>(builder.properties);
    }

    @Override
    public String toString() {
        return properties.toString();
    }

    public static final class Builder {
        private final Map<String, Object> properties = new LinkedHashMap<>();

        public Builder putString(String key, String value) {
            properties.put(key, value);
            return this;
        }

        public Builder putPhoto(String key, SharePhoto photo) {
            properties.put(key, photo);
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(this);
        }
    }
}
