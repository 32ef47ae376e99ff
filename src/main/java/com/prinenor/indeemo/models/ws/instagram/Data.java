/*
 * One media item from a recent-media listing: its caption, creation time, image set, id and type.
 */
package com.prinenor.indeemo.models.ws.instagram;

import com.google.gson.annotations.Expose;

public class Data {

	@Expose
	public Caption caption;

	@Expose
	public long created_time;

	@Expose
	public Images images;

	@Expose
	public String id;

	@Expose
	public String type;

}
