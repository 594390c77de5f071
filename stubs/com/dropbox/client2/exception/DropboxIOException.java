/* Stand-in for the Dropbox Android SDK 1.x's exception for an I/O failure during a transfer (see DropboxAPI). */
package com.dropbox.client2.exception;

public class DropboxIOException extends DropboxException {

    public DropboxIOException(java.io.IOException cause) {
        super(cause);
    }
}
