/* Stand-in for the Dropbox Android SDK 1.x's exception for a reply that could not be parsed (see DropboxAPI). */
package com.dropbox.client2.exception;

public class DropboxParseException extends DropboxException {

    public DropboxParseException(String message) {
        super(message);
    }
}
