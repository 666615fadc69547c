/*
 * Stand-in for Google Play services' app indexing API (not served here): only the API token that is added to a client.
 */
package com.google.android.gms.appindexing;

public final class AppIndex {
    /**
     * A plain Object, unlike the real typed Api.
     */
    public static final Object API = new Object();
}
