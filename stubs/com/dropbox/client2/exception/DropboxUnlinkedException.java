/* Stand-in for the Dropbox Android SDK 1.x's exception for a call on an unlinked session (see DropboxAPI). */
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {

    public DropboxUnlinkedException() {
        super("Session is not linked.");
    }
}
