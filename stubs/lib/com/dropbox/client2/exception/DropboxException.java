/*
 * Stand-in for the Dropbox Core API v1 Android SDK's com.dropbox.client2.exception.DropboxException,
 * which no registry here serves. Written from the app's callers: they only catch it.
 */
package com.dropbox.client2.exception;

/** A Dropbox call failed: the session is not linked, or the path cannot be read. */
public class DropboxException extends Exception {

    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(String message, Throwable cause) {
        super(message, cause);
    }
}
