/*
 * Builds an edit body for an existing entry in the constructor and sends it with the entry id
 * through the API's editEntry call. List fields become repeated shareTags[], children[] and tags[]
 * pairs placed ahead of the scalar fields.
 */
package com.prinenor.indeemo.requests;

import android.util.Log;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.db.AbstractEntry;
import com.prinenor.indeemo.models.ws.AddEntryResponseModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import retrofit.mime.TypedString;

public class EditEntryRequest  extends RetrofitSpiceRequest<AddEntryResponseModel, TweekabooApi> {

	private final String TAG = getClass().getSimpleName();
	
	private String id;
	private TypedString attachment;
	
	public EditEntryRequest(String hash, AbstractEntry entry, String photo) throws UnsupportedEncodingException {
		super(AddEntryResponseModel.class, TweekabooApi.class);
		
		this.id = String.valueOf(entry.id);
		
		// shareTags is null-checked, but children and tags are not, so both maps must exist.
		List<String> actualShareTags = entry.shareTags;
		Collection<Long> actualChildren = entry.children.values();
		Collection<Long> actualTags = entry.tags.values();
		
		StringBuilder shareTagsStringBuilder = new StringBuilder("");
		
		StringBuilder childrenStringBuilder = new StringBuilder("");
		
		StringBuilder tagsStringBuilder = new StringBuilder("");
		
		if(actualShareTags != null && actualShareTags.size() != 0) {
			
			for(String val : actualShareTags) {
				// Lower-cased with Locale.US so case mapping is locale-independent, then encoded;
				// for example "Family Trip" becomes family+trip.
				shareTagsStringBuilder.append("&shareTags[]=").append(URLEncoder.encode(val.toLowerCase(Locale.US), "UTF-8"));
			}
			
		}
		
		if(actualChildren.size() != 0) {
			
			for(Long val : actualChildren) {
				// Child and tag ids are numbers, so they are appended without encoding; only the
				// map values are sent.
				childrenStringBuilder.append("&children[]=").append(val);
			}
			
		}
		
		if(actualTags.size() != 0) {
			
			for(Long val : actualTags) {
				tagsStringBuilder.append("&tags[]=").append(val);
			}
			
		}
		
		// mediaOrientation is left out when null, but date, hash, content, subject and uploadHash
		// must be non-null because URLEncoder.encode throws on null. The photo is attached only
		// when attachmentType equals "photo" ignoring case and the photo text is non-empty, so any
		// other attachment type never gets one. Only the first nonPrivateShared and
		// nonPrivateUnShared values are sent, and they are not encoded.
		this.attachment = new TypedString(
				shareTagsStringBuilder.toString() +
				childrenStringBuilder.toString() +
				tagsStringBuilder.toString() +
				"&date=" + URLEncoder.encode(entry.date, "UTF-8") +
				"&hash=" + URLEncoder.encode(hash, "UTF-8") +
				(entry.mediaOrientation != null ?
				"&mediaOrientation=" + URLEncoder.encode(entry.mediaOrientation, "UTF-8")
						: ""
				) +
				"&message=" + URLEncoder.encode(entry.content, "UTF-8") +
				"&title=" + URLEncoder.encode(entry.subject, "UTF-8") +
				"&uploadHash=" + URLEncoder.encode(entry.uploadHash, "UTF-8") +
				"&facebookShared=" + entry.facebookShared +
				("photo".equalsIgnoreCase(entry.attachmentType) &&
				StringUtils.isNotEmpty(photo) ?
				"&attachment=" + URLEncoder.encode(photo, "UTF-8") : ""
				) +
				(!entry.nonPrivateShared.isEmpty() ? "&non_private_share=" + entry.nonPrivateShared.toArray()[0] : "") +
				(!entry.nonPrivateUnShared.isEmpty() ? "&non_private_unshare=" + entry.nonPrivateUnShared.get(0) : "")
				);
	}
	
	@Override
	public AddEntryResponseModel loadDataFromNetwork() {
		Log.i(TAG, "Calling Edit Entry Web Service");
		
		return getService().editEntry(id, this.attachment);
	}
	
}
