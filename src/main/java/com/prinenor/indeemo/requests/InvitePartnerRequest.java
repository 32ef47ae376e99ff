/*
 * Invites a partner by email. The constructor fixes the role to an empty string and builds a form
 * body from the email, first name, role, hash and surname. loadDataFromNetwork posts that body
 * through invitePartner and returns the BaseResponseModel.
 */
package com.prinenor.indeemo.requests;

import android.util.Log;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.ws.BaseResponseModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import retrofit.mime.TypedString;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class InvitePartnerRequest extends RetrofitSpiceRequest<BaseResponseModel, TweekabooApi> {

    private final String tag = getClass().getSimpleName();

    private String hash;
    private String firstName;
    private String surname;
    private String email;
    private String role;

    private TypedString hashAndData;

    public InvitePartnerRequest(String hash, String firstName, String surname, String email) {
        super(BaseResponseModel.class, TweekabooApi.class);
        this.hash = hash;
        this.firstName = firstName;
        this.surname = surname;
        this.email = email;
        // The role is always empty here, so encode("") yields nothing and the body carries role=
        // with no value.
        this.role = "";

        // The role pair sits between firstName and hash, for example
        // emailAddress=a%40b.com&firstName=Ann&role=&hash=h1&surname=Lee.
        String msg = "emailAddress=" + encode(this.email) + "&firstName=" + encode(this.firstName) +
                        "&role=" + encode(this.role) + "&hash=" + encode(this.hash) + "&surname=" + encode(this.surname);
        hashAndData = new TypedString(msg);

        Log.i("INVITE", "Invite Partner Request");
    }

    @Override
    public BaseResponseModel loadDataFromNetwork() {
        Log.i(tag, "Calling Invite Partner Web Service");
        return getService().invitePartner(hashAndData);
    }

    /**
     * String.valueOf turns a null argument into the text "null" before UTF-8 form encoding.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
