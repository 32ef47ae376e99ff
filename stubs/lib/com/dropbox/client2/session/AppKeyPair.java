/*
 * Stand-in for the Dropbox Core API v1 Android SDK's com.dropbox.client2.session.AppKeyPair,
 * which no registry here serves. Written from the app's callers: they only build one from the
 * app key and secret.
 */
package com.dropbox.client2.session;

/** The app's key and secret, which identify the app to Dropbox. */
public class AppKeyPair {

    public final String key;
    public final String secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
