package com.prinenor.indeemo.services;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.prinenor.indeemo.app.TweekabooApp;

/**
 * Receives the Firebase push token. getToken gives the token known so far, or an empty string when
 * Firebase has given none yet (no Play Services, not configured, or not issued yet); callers then
 * fall back to another device token or skip the registration.
 */
public class IndeemoFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "IndeemoFCM";
    private static String token = "";

    /**
     * Never waits: while no token is known, it asks Firebase for one (only where Google Play
     * Services, which deliver the tokens, are present) and returns an empty string.
     */
    public static String getToken() {
        if (token.isEmpty() && TweekabooApp.getInstance().checkPlayServices()) {
            try {
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(newToken -> token = newToken);
            } catch (IllegalStateException e) {
                Log.i(TAG, "Firebase is not available", e);
            }
        }
        return token;
    }

    @Override
    public void onNewToken(@NonNull String newToken) {
        super.onNewToken(newToken);
        token = newToken;
    }
}
