/*
 * Uploads a video entry as a multipart body: each entry field becomes its own text part, and the
 * video file is streamed as a video/mp4 part, with upload progress passed to an optional listener.
 * The progress handler is created and subscribed before addMultipartEntry runs, so the listener
 * sees progress from the start of the upload.
 */
package com.prinenor.indeemo.requests;

import android.util.Log;

import com.prinenor.indeemo.CountingTypedFile;
import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.db.AbstractEntry;
import com.prinenor.indeemo.models.ws.AddEntryResponseModel;
import com.prinenor.indeemo.util.VideoUtils;
import com.prinenor.indeemo.util.progress.AbsoluteProgressHandler;
import com.prinenor.indeemo.util.progress.ProgressHandler;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.io.File;
import java.util.Locale;

import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class AddVideoEntryRequest extends RetrofitSpiceRequest<AddEntryResponseModel, TweekabooApi> {

	private AbstractEntry entry;
	private String videoUri;
	/**
	 * May be null, in which case progress is not reported to anyone.
	 */
	private VideoUtils.ProgressListener progressListener;
	private final String tag = getClass().getSimpleName();
	private long lastPublishedProgress;

	public AddVideoEntryRequest(AbstractEntry entry, String videoUri, VideoUtils.ProgressListener progressListener) {
		super(AddEntryResponseModel.class, TweekabooApi.class);
		this.entry = entry;
		this.videoUri = videoUri;
		this.progressListener = progressListener;
	}


	@Override
	public AddEntryResponseModel loadDataFromNetwork() {
		Log.i(tag, "Calling Add Entry Web Service");
		
		MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
		
		// Multipart parts carry raw text, so unlike the form-encoded requests nothing here is
		// URL-encoded.
		multipartTypedOutput.addPart("hash", new TypedString(entry.hash));
		multipartTypedOutput.addPart("date", new TypedString(entry.date));
		multipartTypedOutput.addPart("mediaOrientation", new TypedString(entry.mediaOrientation));
		multipartTypedOutput.addPart("message", new TypedString(entry.content));
		multipartTypedOutput.addPart("title", new TypedString(entry.subject));
		multipartTypedOutput.addPart("uploadHash", new TypedString(entry.uploadHash));
	
		multipartTypedOutput.addPart("facebookShared", new TypedString(Integer.toString(entry.facebookShared)));
		multipartTypedOutput.addPart("added", new TypedString(Long.toString(entry.added)));
		
		if (entry.ignoreTitle) {
			multipartTypedOutput.addPart("ignoreTitle", new TypedString("true"));
		}
	
		// Repeating the part name tags[] once per value sends the values as an array; the map keys
		// are not sent.
		if (!entry.tags.isEmpty()) {
			for (Long val : entry.tags.values()) {
				multipartTypedOutput.addPart("tags[]", new TypedString(Long.toString(val.longValue())));
			}
		}
	
		if (!entry.shareTags.isEmpty()) {
			for (String shareTag : entry.shareTags) {
				multipartTypedOutput.addPart("shareTags[]", new TypedString(shareTag.toLowerCase(Locale.US)));
			}
		}
		
		if (!entry.nonPrivateShared.isEmpty()) {
			// Only the first non-private share value is sent.
			multipartTypedOutput.addPart("non_private_share", new TypedString(entry.nonPrivateShared.get(0)));
		}
		
		Log.e("Indeemo/", tag + " tags = " + entry.tags + " / non_private_share = " + entry.nonPrivateShared);
	
		File file = new File(videoUri);
		// The handler is sized from the file length in bytes, which File.length reports as 0 for a
		// missing file.
		final ProgressHandler progressHandler = new AbsoluteProgressHandler(file.length(), 15, 39);
		
		//Setting up the observers
		if (progressListener != null) {
			progressHandler.observe().subscribe(progressListener::onProgressChanged);
		}
		
		// A missing file still sends the entry, just without an attachment part.
		if (file.exists())
		{
			// CountingTypedFile reports through this callback into the handler, which in turn
			// feeds the subscribed listener.
			CountingTypedFile.ProgressListener fileProgressListener = progressHandler::setProgress;
			multipartTypedOutput.addPart("attachment", new CountingTypedFile("video/mp4", file, fileProgressListener));
		}

		return getService().addMultipartEntry(multipartTypedOutput);
	}

}
