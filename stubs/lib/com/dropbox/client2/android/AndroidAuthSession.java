/*
 * Stand-in for the Dropbox Core API v1 Android SDK's com.dropbox.client2.android.AndroidAuthSession,
 * which no registry here serves. Written from the app's callers (util/Dropbox.java): a session
 * is built from the app's key pair, then either given a stored OAuth2 access token or started
 * on authentication. There is no network here, so authentication links the session at once to
 * the local folder that stands in for the Dropbox account (see DropboxAPI).
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;

/** The user's Dropbox session, linked once it holds an access token. */
public class AndroidAuthSession {

    /** The token a local authentication gives; there is no account server to issue a real one. */
    static final String LOCAL_ACCESS_TOKEN = "local";

    private final AppKeyPair appKeyPair;
    private String accessToken;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        this.appKeyPair = appKeyPair;
    }

    /** Links the session with a token stored from an earlier authentication. */
    public void setOAuth2AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** Authenticates the user. Here the local account needs no sign-in, so the session is linked at once. */
    public void startOAuth2Authentication(Context context) {
        this.accessToken = LOCAL_ACCESS_TOKEN;
    }

    public boolean isLinked() {
        return accessToken != null && !accessToken.isEmpty();
    }
}
