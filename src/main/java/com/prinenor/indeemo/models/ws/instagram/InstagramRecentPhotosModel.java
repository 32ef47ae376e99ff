/*
 * Top-level recent-media response; the list is created empty rather than null, so callers can
 * iterate it when the JSON has no data key.
 */
package com.prinenor.indeemo.models.ws.instagram;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InstagramRecentPhotosModel implements Serializable {

	@Expose
	public List<Data> data = new ArrayList<Data>();

}
