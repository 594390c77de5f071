/* Stand-in for the Dropbox Android SDK 1.x's base exception (see DropboxAPI). */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(Throwable cause) {
        super(cause);
    }
}
