/*
 * A stand-in for the Facebook SDK's ShareOpenGraphAction, not the real library: an action type
 * and the objects it acts on.
 */
package com.facebook.share.model;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ShareOpenGraphAction {
    private final String actionType;
    private final Map<String, ShareOpenGraphObject> objects;

    ShareOpenGraphAction(Builder builder) {
        actionType = builder.actionType;
        objects = new LinkedHashMap<>(builder.objects);
    }

    @Override
    public String toString() {
        return actionType + " " + objects;
    }

    public static final class Builder {
        private String actionType;
        private final Map<String, ShareOpenGraphObject> objects = new LinkedHashMap<>();

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            objects.put(key, object);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(this);
        }
    }
}
