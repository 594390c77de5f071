/*
 * Stand-in for the old Google Cloud Messaging client, a push service that can't be had here. The
 * registration id and whether the app's server has it are kept in the app's shared preferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private GCMRegistrar() {
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }

    /** The stored registration id, or "" before one was delivered. */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString("regId", "");
    }

    /**
     * Stands for the push service: it makes a new registration id and delivers it to the app as the
     * service does, in a REGISTRATION broadcast.
     */
    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("registration_id", UUID.randomUUID().toString());
        context.sendBroadcast(intent);
    }

    public static boolean isRegisteredOnServer(Context context) {
        return preferences(context).getBoolean("onServer", false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean("onServer", flag).commit();
    }

    /** Releases what the push client held for this context: the stand-in holds nothing. */
    public static void onDestroy(Context context) {
    }
}
