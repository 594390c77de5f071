/*
 * Stand-in for the old push client's service: stores a delivered registration id and calls
 * onRegistered, and calls onMessage for a pushed message.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (GCMRegistrar.REGISTRATION.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra("registration_id");
            GCMRegistrar.preferences(this).edit().putString("regId", registrationId).commit();
            onRegistered(this, registrationId);
        } else if (GCMRegistrar.RECEIVE.equals(intent.getAction())) {
            onMessage(this, intent);
        }
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);
}
