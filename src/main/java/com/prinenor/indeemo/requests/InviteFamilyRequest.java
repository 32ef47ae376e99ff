/*
 * Invites a family member by email. The constructor encodes the four inputs into one form body of
 * the shape emailAddress=…&firstName=…&hash=…&surname=…. loadDataFromNetwork posts that prebuilt
 * body through inviteFamily and returns the BaseResponseModel.
 */
package com.prinenor.indeemo.requests;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.ws.BaseResponseModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import retrofit.mime.TypedString;

public class InviteFamilyRequest extends RetrofitSpiceRequest<BaseResponseModel, TweekabooApi> {

    private final String tag = getClass().getSimpleName();

    private String hash;
    private String firstName;
    private String surname;
    private String email;

    private TypedString body;

    public InviteFamilyRequest(String hash, String firstName, String surname, String email) {
        super(BaseResponseModel.class, TweekabooApi.class);
        this.hash = hash;
        this.firstName = firstName;
        this.surname = surname;
        this.email = email;

        // Each value is encoded separately before joining, so an & or = inside a name cannot split
        // or add pairs in the body.
        this.body = new TypedString("emailAddress=" + encode(this.email) + "&firstName=" + encode(this.firstName) +
                "&hash=" + encode(this.hash) + "&surname=" + encode(this.surname));
    }

    @Override
    public BaseResponseModel loadDataFromNetwork() {
        Log.i(tag, "Calling Inivte Friend Web Service");
        return getService().inviteFamily(body);
    }

    /**
     * Encodes as UTF-8 form data, so "Ann Lee" becomes Ann+Lee. String.valueOf turns a null value
     * into the text "null" instead of throwing. UTF-8 support is required on the platform, so the
     * checked exception is rethrown unchecked.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
