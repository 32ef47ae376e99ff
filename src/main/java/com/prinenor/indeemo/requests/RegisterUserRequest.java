/*
 * Creates a new account. The constructor only stores the ten sign-up values, and
 * loadDataFromNetwork chooses between two registerUser calls. When isGcmEnabled is true, it sends
 * an extra "android_google" argument before the fixed app id; otherwise it leaves it out. The
 * SignUpModel from whichever call runs is returned.
 */
package com.prinenor.indeemo.requests;

import android.util.Log;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.ws.SignUpModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class RegisterUserRequest extends RetrofitSpiceRequest<SignUpModel, TweekabooApi> {

    private final String tag = getClass().getSimpleName();

    /**
     * Sent as the last argument of both registerUser variants. Because the field is not static,
     * each instance holds its own copy of the same string.
     */
    private final String INDEEMO_APP_ID = "indeemo";

    private String firstName;
    private String lastName;
    private String email;
    private String pass;
    private String country;
    private String gender;
    private String deviceToken;
    private String os;
    private String device;
    private boolean isGcmEnabled;

    public RegisterUserRequest(String firstName,
                               String lastName,
                               String email,
                               String pass,
                               String country,
                               String gender,
                               String deviceToken,
                               String os,
                               String device,
                               boolean isGcmEnabled) {
        super(SignUpModel.class, TweekabooApi.class);

        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.pass = pass;
        this.country = country;
        this.gender = gender;
        this.deviceToken = deviceToken;
        this.os = os;
        this.device = device;
        this.isGcmEnabled = isGcmEnabled;
    }

    @Override
    public SignUpModel loadDataFromNetwork() {
        Log.i(tag, "Calling New User Register Service");

        SignUpModel model;

        if (isGcmEnabled) {
            // The password is passed twice, in consecutive positions; the service's signature
            // decides what each position means.
            model = getService().registerUser(this.firstName, this.lastName, this.email, this.pass, this.pass,
                    this.country, this.gender, this.deviceToken, this.os, this.device, "android_google", INDEEMO_APP_ID);
        } else {
            // The same arguments without "android_google", so this overload takes one parameter
            // fewer.
            model = getService().registerUser(this.firstName, this.lastName, this.email, this.pass, this.pass,
                    this.country, this.gender, this.deviceToken, this.os, this.device, INDEEMO_APP_ID);
        }
        return model;
    }
}
