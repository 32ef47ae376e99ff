/*
 * Signs a user in. The constructor stores the credentials, device details, the forceLogin value
 * and whether GCM is active. loadDataFromNetwork uses that flag to pick one of two signIn calls
 * and returns its LoginResponseModel.
 */
package com.prinenor.indeemo.requests;

import android.util.Log;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.ws.LoginResponseModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class SignInRequest extends RetrofitSpiceRequest<LoginResponseModel, TweekabooApi> {

    private final String tag = getClass().getSimpleName();

    private String email;
    private String pass;
    private String deviceToken;
    /**
     * Kept as an int and forwarded unchanged, so the caller decides exactly what value the service
     * receives.
     */
    private int forceLogin;
    private boolean isGcmActive;
    private String os;
    private String device;

    public SignInRequest(String email, String pass, String token, int forceLogin, boolean gcmActive, String os, String device) {
        super(LoginResponseModel.class, TweekabooApi.class);
        this.email = email;
        this.pass = pass;
        this.deviceToken = token;
        this.forceLogin = forceLogin;
        this.isGcmActive = gcmActive;
        this.os = os;
        this.device = device;
    }

    @Override
    public LoginResponseModel loadDataFromNetwork() {
        Log.i(tag, "Calling SignIn User Service");
        // Both branches send the same six values in the same order. The GCM branch adds
        // "android_google" as a final argument, selecting the longer overload.
        return isGcmActive ?
                getService().signIn(email, pass, deviceToken, forceLogin, os, device, "android_google") :
                getService().signIn(email, pass, deviceToken, forceLogin, os, device);
    }
}
