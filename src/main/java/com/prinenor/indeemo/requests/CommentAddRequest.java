/*
 * Posts a comment on an entry. The hash and message are URL-encoded into one form body when the
 * request is built, and the API's addComment call receives that body along with the entry id.
 */
package com.prinenor.indeemo.requests;

import android.util.Log;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.ws.CommentAddResponseModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit.mime.TypedString;

public class CommentAddRequest extends RetrofitSpiceRequest<CommentAddResponseModel, TweekabooApi> {

	private final String tag = getClass().getSimpleName();
	
	private Long entryId;
	private TypedString hashAndMessage;
	
	public CommentAddRequest(String hash, Long entryId, String message) throws UnsupportedEncodingException {
		super(CommentAddResponseModel.class, TweekabooApi.class);
		
		this.entryId = entryId;
		
		// Encoding keeps separators in the text from splitting the form, so "Hi & bye" becomes
		// Hi+%26+bye; a null hash or message throws NullPointerException here.
		String hashAndMessageText = "hash=" + URLEncoder.encode(hash, "UTF-8") + "&message=" + URLEncoder.encode(message, "UTF-8");
		
		this.hashAndMessage = new TypedString(hashAndMessageText);
	}

	@Override
	public CommentAddResponseModel loadDataFromNetwork() {
		Log.d(tag, "Calling Add Entry Comment Service");
		return getService().addComment(entryId, hashAndMessage);
	}

}
