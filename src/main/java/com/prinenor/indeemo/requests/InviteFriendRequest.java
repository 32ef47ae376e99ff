/*
 * Invites a friend by email. The constructor encodes the hash, names and address into a form body
 * and keeps only that body. loadDataFromNetwork posts it through inviteFriend and returns the
 * BaseResponseModel.
 */
package com.prinenor.indeemo.requests;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.ws.BaseResponseModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import retrofit.mime.TypedString;

public class InviteFriendRequest extends RetrofitSpiceRequest<BaseResponseModel, TweekabooApi> {

    private final String tag = getClass().getSimpleName();

    private TypedString body;

    public InviteFriendRequest(String hash, String firstName, String surname, String email) {
        super(BaseResponseModel.class, TweekabooApi.class);
        // Each value passes through encode, so a surname of O'Neil & Co becomes O%27Neil+%26+Co
        // and cannot inject extra pairs.
        this.body = new TypedString("emailAddress=" + encode(email) + "&firstName=" + encode(firstName) +
                "&hash=" + encode(hash) + "&surname=" + encode(surname));
    }

    /**
     * UTF-8 form encoding, with a null value sent as the text "null" through String.valueOf.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public BaseResponseModel loadDataFromNetwork() {
        Log.i(tag, "Calling Invite Friend Web Service");
        return getService().inviteFriend(body);
    }
}
