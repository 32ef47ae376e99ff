/*
 * Caption JSON model; toString returns only the text, so printing a caption shows its words.
 */
package com.prinenor.indeemo.models.ws.instagram;

import com.google.gson.annotations.Expose;

public class Caption {

	@Expose
	public long created_time;

	@Expose
	public String text;

	@Override
	public String toString() {
		return this.text;
	}
}
