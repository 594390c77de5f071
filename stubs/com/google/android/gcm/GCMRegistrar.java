/* Stand-in for the old Google Cloud Messaging client, a push service that can't be had here. */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    /** Releases what the push client held for this context: the stand-in holds nothing. */
    public static void onDestroy(Context context) {
    }
}
