/*
 * Builds a form-encoded body from a child's details at construction time and posts it with the
 * API's addChild call when the request runs. Because the body is fixed in the constructor, later
 * changes to the Child object are not sent.
 */
package com.prinenor.indeemo.requests;

import android.util.Log;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.Child;
import com.prinenor.indeemo.models.ws.AddEditChildResponseModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import org.apache.commons.lang3.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit.mime.TypedString;

public class ChildAddRequest extends RetrofitSpiceRequest<AddEditChildResponseModel, TweekabooApi> {

	private final String TAG = getClass().getSimpleName();
	
	private TypedString attachment;

	public ChildAddRequest(String hash, Child child, String photo) {
		super(AddEditChildResponseModel.class, TweekabooApi.class);
		
		// The photo is appended only when it is non-null and non-empty; for example a firstName of
		// "Ann Lee" is sent as firstName=Ann+Lee.
		this.attachment = new TypedString(
				"dateOfBirth=" + encode(child.dateOfBirth) +
				"&hash=" + encode(hash) +
				"&firstName=" + encode(child.firstName) +
				"&gender=" + encode(child.gender) +
				(StringUtils.isNotEmpty(photo) ?
				"&photo=" + encode(photo) : ""
				)
				);
	}

	@Override
	public AddEditChildResponseModel loadDataFromNetwork() {
		Log.i(TAG, "Calling Add Child Web Service");
		
		return getService().addChild(this.attachment);
	}

	/**
	 * String.valueOf turns null into the text "null" before encoding; UTF-8 is always supported,
	 * so the checked exception is rethrown unchecked.
	 */
	private static String encode(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
