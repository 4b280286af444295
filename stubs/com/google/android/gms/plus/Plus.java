/*
 * A stand-in for Google+ in Google Play services (com.google.android.gms.plus), not the real
 * library: only the API and scope a GoogleApiClient is built with.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Plus {
    /**
     * Untyped here, unlike the real Api<Plus.PlusOptions> Plus.API.
     */
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    private Plus() {
    }
}
