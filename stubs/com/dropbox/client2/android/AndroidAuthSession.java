/*
 * Stand-in for the Dropbox Android SDK 1.x's sign-in session. The Dropbox login screen is not
 * rebuilt: startAuthentication stands for a login the user completed, after which
 * finishAuthentication links the session with a new token pair.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession implements Session {

    private AccessTokenPair accessTokenPair;
    private boolean loginDone;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
        this(appKeyPair, type, null);
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
        this.accessTokenPair = accessTokenPair;
    }

    public void startAuthentication(Context context) {
        loginDone = true;
    }

    public boolean authenticationSuccessful() {
        return loginDone;
    }

    public String finishAuthentication() throws IllegalStateException {
        if (!loginDone) {
            throw new IllegalStateException("No login to finish.");
        }
        loginDone = false;
        accessTokenPair = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        return accessTokenPair.key;
    }

    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }

    @Override
    public boolean isLinked() {
        return accessTokenPair != null;
    }

    @Override
    public void unlink() {
        accessTokenPair = null;
    }
}
