/*
 * Turns a stored entry and an optional base64 photo into one form-encoded string and posts it
 * through the API's addEntry call when RoboSpice runs the request. The body is built only at
 * execution time from the entry's fields as they are then, so changes made to the entry object
 * before execution are included.
 */
package com.prinenor.indeemo.requests;

import android.util.Log;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.db.AbstractEntry;
import com.prinenor.indeemo.models.ws.AddEntryResponseModel;
import com.prinenor.indeemo.util.Utils;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import retrofit.mime.TypedString;

/**
 * Sends a photo or text entry as one form-encoded body; any attachment is appended as URL-encoded base64.
 */
public class AddEntryRequest extends RetrofitSpiceRequest<AddEntryResponseModel, TweekabooApi> {
	
	private final String tag = getClass().getSimpleName();
	
	protected AbstractEntry entry;
	
	/**
	 * Base64 text of the photo; null or empty means the body carries no attachment field.
	 */
	private String photoBase64;
	
	public AddEntryRequest(AbstractEntry entry, String photoBase64) {
		super(AddEntryResponseModel.class, TweekabooApi.class);
		this.entry = entry;
		this.photoBase64 = photoBase64;
	}
	
	// Builds the form-encoded body, including the attachment when one is present
	protected TypedString createRequestWithoutAttachment() throws UnsupportedEncodingException {
		StringBuilder shareTagsStringBuilder = new StringBuilder("");
		
		StringBuilder childrenStringBuilder = new StringBuilder("");
		
		StringBuilder tagsStringBuilder = new StringBuilder("");
		
		// Each share tag is lower-cased with Locale.US, so case mapping does not depend on the
		// device locale, and then URL-encoded; for example "Family Trip" becomes family+trip
		// before the reserved-character pass.
		if (!entry.shareTags.isEmpty()) {
			for (String shareTag : entry.shareTags) {
				shareTagsStringBuilder.append("&shareTags[]=").append(
						Utils.replaceHttpReservedChars(URLEncoder.encode(shareTag.toLowerCase(Locale.US), "UTF-8")));
			}
		}
		
		if (!entry.children.isEmpty()) {
			// Only the map's values are sent, one children[] pair each; the keys are not sent.
			for (Long val : entry.children.values()) {
				childrenStringBuilder.append("&children[]=").append(
						Utils.replaceHttpReservedChars(val.toString()));
			}
		}
		
		if (!entry.tags.isEmpty()) {
			for (Long val : entry.tags.values()) {
				tagsStringBuilder.append("&tags[]=").append(Utils.replaceHttpReservedChars(val.toString()));
			}
		}
		
		// Only the first element of nonPrivateShared is sent, even when it holds several.
		String nonPrivateShared = !entry.nonPrivateShared.isEmpty()
				? Utils.replaceHttpReservedChars(entry.nonPrivateShared.toArray()[0].toString()) : "";
		
		Log.e("Indeemo/", tag + " tags = " + entry.tags + " / non_private_share = " + entry.nonPrivateShared);
		
		// date, hash, mediaOrientation, content, subject and uploadHash pass through
		// URLEncoder.encode, which throws NullPointerException on null, so each must be set;
		// facebookShared and added are numbers and are appended as they are.
		return new TypedString(
				shareTagsStringBuilder.toString() +
				childrenStringBuilder.toString() +
				tagsStringBuilder.toString() +
				
				"&date=" + URLEncoder.encode(entry.date, "UTF-8") +
				"&hash=" + URLEncoder.encode(entry.hash, "UTF-8") +
				"&mediaOrientation=" + URLEncoder.encode(entry.mediaOrientation, "UTF-8") + 
				"&message=" + URLEncoder.encode(entry.content, "UTF-8") +
				"&title=" + URLEncoder.encode(entry.subject, "UTF-8") +
				"&uploadHash=" + URLEncoder.encode(entry.uploadHash, "UTF-8") +
				"&facebookShared=" + entry.facebookShared +
				"&added=" + entry.added +
				
				(
				entry.ignoreTitle ? "&ignoreTitle=true" : "" //sent only if true
				) +
				
				( !entry.nonPrivateShared.isEmpty() ? "&non_private_share=" + nonPrivateShared : "" ) +
				
				(
				StringUtils.isNotEmpty(photoBase64) ?
				"&attachment=" + URLEncoder.encode(photoBase64, "UTF-8") : ""
				)
				
		);
	}
	
	// Appends the base64 attachment to the given request body, if there is one
	protected String addAttachmentToRequest(String req) throws UnsupportedEncodingException {
		return req +
			(
			StringUtils.isNotEmpty(photoBase64) ?
			"&attachment=" + URLEncoder.encode(photoBase64, "UTF-8") : ""
			);
	}
	
	/**
	 * Runs on RoboSpice's worker thread; the declared encoding exception cannot occur in practice,
	 * since every Java platform supports UTF-8.
	 */
	@Override
	public AddEntryResponseModel loadDataFromNetwork() throws UnsupportedEncodingException {
		Log.i(tag, "Calling Add Entry Web Service");
		
		return getService().addEntry(createRequestWithoutAttachment());
	}
	
}
