/*
 * Sends a child's edited details to the API's editChild call, passing the child's id and a form
 * body built once in the constructor.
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

public class ChildEditRequest extends RetrofitSpiceRequest<AddEditChildResponseModel, TweekabooApi> {

	private final String tag = getClass().getSimpleName();

	private long id;
	private TypedString attachment;

	public ChildEditRequest(String hash, Child child, String photo) {
		super(AddEditChildResponseModel.class, TweekabooApi.class);
		
		// The id is copied now, so the request targets the child as it was when the request was
		// built.
		this.id = child.id;
		// Only firstName and photo are URL-encoded, while dateOfBirth, hash and gender are
		// concatenated as they are; a null in any of them, encoded or not, ends up as the text
		// "null".
		this.attachment = new TypedString(
				"dateOfBirth=" + child.dateOfBirth +
				"&hash=" + hash +
				"&firstName=" + encode(child.firstName) +
				"&gender=" + child.gender +
				(StringUtils.isNotEmpty(photo) ?
				"&photo=" + encode(photo) : ""
				)
				);
	}

	/**
	 * Returns null for null input instead of encoding it, leaving the caller's concatenation to
	 * print it.
	 */
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public AddEditChildResponseModel loadDataFromNetwork() {
		Log.i(tag, "Calling Edit Child Web Service");
		
		return getService().editChild(String.valueOf(id), this.attachment);
	}

}
