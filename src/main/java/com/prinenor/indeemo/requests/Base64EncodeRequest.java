/*
 * Produces base64 text for a local photo or video as a RoboSpice request, so the encoding runs off
 * the main thread; no network call is made despite the method name.
 */
package com.prinenor.indeemo.requests;

import android.graphics.Bitmap;
import android.util.Log;

import com.prinenor.indeemo.util.Utils;
import com.octo.android.robospice.request.SpiceRequest;

import java.io.File;

public class Base64EncodeRequest extends SpiceRequest<String> {

	private final String tag = getClass().getSimpleName();
	private String path;
	private boolean isVideo = false;

	public Base64EncodeRequest(String path, boolean isVideo) {
		super(String.class);

		Log.d(tag, "Creating Base64EncodeRequest for video " + path);
		
		this.path = path;
		this.isVideo = isVideo;
	}

	@Override
	public String loadDataFromNetwork() {
		// A null path yields an empty string, which AddEntryRequest's isNotEmpty check treats as
		// no attachment.
		if (path == null)
			return "";
		else {
			if (isVideo) {
				return Utils.encodeToBase64(path);//path is the video URI
			} else {
				Bitmap bmp = null;

				final File imgFile = new File(path);

				if (imgFile.exists()) {
					// A missing image file leaves bmp null, and that null is still handed to the
					// encoder.
					bmp = Utils.decodeSampledBitmapFromFile(path);
				}

				final String result = Utils.encodeToBase64(bmp);
				// Recycling frees the bitmap's pixel memory, so it has to come after encoding has
				// read the bitmap.
				if (bmp != null) {
					bmp.recycle();
				}

				return result;
			}
		}
	}

}
