/*
 * One image rendition with its pixel size; toString returns the URL, so an Image can be
 * concatenated straight into a string.
 */
package com.prinenor.indeemo.models.ws.instagram;

import com.google.gson.annotations.Expose;

public class Image {

	@Expose
	public String url;

	@Expose
	public long height;

	@Expose
	public long width;

	@Override
	public String toString() {
		return url;
	}
}
