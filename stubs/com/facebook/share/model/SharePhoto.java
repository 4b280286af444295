/*
 * A stand-in for the Facebook SDK's SharePhoto, not the real library: a photo named by its URI.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class SharePhoto {
    private final Uri imageUrl;

    SharePhoto(Builder builder) {
        imageUrl = builder.imageUrl;
    }

    @Override
    public String toString() {
        return "photo " + imageUrl;
    }

    public static final class Builder {
        private Uri imageUrl;

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
