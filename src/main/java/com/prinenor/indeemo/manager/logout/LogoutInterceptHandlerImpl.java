/*
 * Watches HTTP responses for a not-logged-in error and broadcasts a logout intent when one
 * appears. checkResponse only looks at status 200 responses. It reads the body text through
 * parseResponse without consuming the body, then hands that text to validateResponseForError. A
 * false result triggers logout, which sends the broadcast through the application context.
 */
package com.prinenor.indeemo.manager.logout;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prinenor.indeemo.app.TweekabooApp;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutInterceptHandlerImpl implements LogoutInterceptHandler {

    @Override
    public void checkResponse(Response response) throws IOException {
        String parsedResponse;
        // Responses with any other status are passed over without their body being read.
        if (response.code() == 200) {
            parsedResponse = parseResponse(response);
            if (!validateResponseForError(parsedResponse)) {
                Log.e("Indeemo/", "User is not logged in");
                logout();
            }
        }
    }

    private boolean validateResponseForError(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            // the user counts as logged out only when status is false and the error
            // code is _ERROR_WS_USER_IS_NOT_LOGGED_IN
            return jsonObject.getBoolean("status")
                    || !jsonObject.getJSONObject("error").getString("code").equals("_ERROR_WS_USER_IS_NOT_LOGGED_IN")
                    || !response.contains("_ERROR_WS_USER_IS_NOT_LOGGED_IN");
        } catch (JSONException ex) {
            // no status or error object in the response, treat it as valid
            return true;
        }
    }

    private String parseResponse(Response response) throws IOException {
        ResponseBody body = response.body();
        BufferedSource source = body.source();
        // Loads the whole body into the source's buffer; reading a clone of that buffer leaves the
        // original bytes in place for whoever reads the body next.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer();
        Buffer clone = buffer.clone();
        return clone.readString(Charset.forName("UTF-8"));
    }

    private void logout() {
        Context appContext = TweekabooApp.getContext();
        appContext.sendBroadcast(new Intent("com.prinenor.tweekaboo.ACTION_LOGOUT"));
    }

}
