/*
 * Holds one shared Dropbox API client built from the app key pair. It connects that client to the
 * user's account, either with a saved OAuth2 token or by starting the OAuth2 login flow.
 */
package com.prinenor.indeemo.util;

import android.content.Context;

import com.prinenor.indeemo.services.SharedPreferencesManager;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;

import org.apache.commons.lang3.StringUtils;

public class Dropbox {
    public final static String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    public final static String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";


    private static volatile DropboxAPI<AndroidAuthSession> dropboxApi;

    /**
     * Created on first call; later calls return the same client, so a token set on its session
     * applies to every caller.
     */
    public static DropboxAPI<AndroidAuthSession> getDropboxApi() {
        if (dropboxApi == null) {
            AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
            AndroidAuthSession session = new AndroidAuthSession(appKeys);
            dropboxApi = new DropboxAPI<AndroidAuthSession>(session);
        }
        return dropboxApi;
    }

    public static void authenticateIfNeed(Context context) {
        String dropboxAccessToken = SharedPreferencesManager.instance().getDropboxAccessToken(context);
        DropboxAPI<AndroidAuthSession> dropboxApi = getDropboxApi();
        // A stored token is applied to the session directly. Otherwise the OAuth2 flow is started
        // from the given context, and nothing here saves the token it yields.
        if (StringUtils.isNotEmpty(dropboxAccessToken)) {
            dropboxApi.getSession().setOAuth2AccessToken(dropboxAccessToken);
        } else {
            dropboxApi.getSession().startOAuth2Authentication(context);
        }
    }
}
