/*
 * Asks the service to start a password reset for an email address. The constructor turns the
 * address into a form body, and loadDataFromNetwork posts it through forgotPassword and returns
 * the BaseResponseModel.
 */
package com.prinenor.indeemo.requests;

import android.net.Uri;
import android.util.Log;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.ws.BaseResponseModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import retrofit.mime.TypedString;

public class ForgotPasswordRequest extends RetrofitSpiceRequest<BaseResponseModel, TweekabooApi> {

    private final String tag = getClass().getSimpleName();

    private String emailAddress;

    private TypedString body;

    public ForgotPasswordRequest(String emailAddress) {
        super(BaseResponseModel.class, TweekabooApi.class);
        this.emailAddress = emailAddress;

        this.body = new TypedString("emailAddress=" + Uri.encode(this.emailAddress));
    }

    @Override
    public BaseResponseModel loadDataFromNetwork() {
        Log.i(tag, "Calling Forgot Password Web Service");
        return getService().forgotPassword(body);
    }
}
