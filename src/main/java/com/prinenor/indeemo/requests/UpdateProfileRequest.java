package com.prinenor.indeemo.requests;

import android.util.Log;

import com.prinenor.indeemo.enums.OptInConsent;
import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.ws.BaseResponseModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;

import retrofit.mime.TypedString;

/**
 * The form body is built in the constructor, so all fields are fixed at creation.
 * loadDataFromNetwork only posts the body.
 */
public class UpdateProfileRequest extends RetrofitSpiceRequest<BaseResponseModel, TweekabooApi> {

	private final String tag = this.getClass().getSimpleName();

    private TypedString body;

	/**
	 *
	 * Sends to server: hash, opt in consent
	 *
	 * @param hash Hash
	 * @param optInConsent Opt in consent
	 */
	public UpdateProfileRequest(String hash, OptInConsent optInConsent) {
		super(BaseResponseModel.class, TweekabooApi.class);

        // Consent is sent as the enum constant's name in lower case. The hash is appended as
        // given.
        String newBody = "hash=" + hash +
                "&opt_in_consent=" + optInConsent.name().toLowerCase();

        body = new TypedString(newBody);

	}

    /**
     *
     * Sends to server: hash, first name, surname, email address, role, second email and, if set, photo
     *
     * @param hash Hash
     * @param firstName First name
     * @param surname Surname
     * @param emailAddress Email address
     * @param role Role
     * @param secondEmail Second email address
     * @param photo Photo, left out when empty
     */
    public UpdateProfileRequest(String hash, String firstName, String surname, String emailAddress, String role, String secondEmail, String photo) throws UnsupportedEncodingException {
        super(BaseResponseModel.class, TweekabooApi.class);

        // Text fields are URL-encoded as UTF-8, so "a b&c" becomes "a+b%26c". Each field must be
        // non-null or encode() throws. Hash is appended as given.
        String newBody = "hash=" + hash +
                "&firstName=" + URLEncoder.encode(firstName, "UTF-8") +
                "&surname=" + URLEncoder.encode(surname, "UTF-8") +
                "&emailAddress=" + URLEncoder.encode(emailAddress, "UTF-8") +
                "&role=" + URLEncoder.encode(role, "UTF-8") +
                "&secondEmail=" + URLEncoder.encode(secondEmail, "UTF-8") +
                (StringUtils.isNotEmpty(photo) ? ("&photo=" + URLEncoder.encode(photo, "UTF-8")) : "");

        body = new TypedString(newBody);

    }

	@Override
	public BaseResponseModel loadDataFromNetwork() {
		Log.i(tag, "Calling Update Profile Web Service");
		return getService().updateProfile(body);
	}

}
