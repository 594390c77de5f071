/* Stand-in for the Dropbox Android SDK 1.x's key and secret pair (see DropboxAPI). */
package com.dropbox.client2.session;

public class TokenPair {
    public final String key;
    public final String secret;

    public TokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
