/* Stand-in for the Dropbox Android SDK 1.x's session type (see DropboxAPI). */
package com.dropbox.client2.session;

public interface Session {

    enum AccessType { APP_FOLDER }

    boolean isLinked();

    void unlink();
}
