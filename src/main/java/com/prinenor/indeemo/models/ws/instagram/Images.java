/*
 * Groups the three renditions of one media item, from thumbnail up to standard resolution.
 */
package com.prinenor.indeemo.models.ws.instagram;

import com.google.gson.annotations.Expose;

public class Images {

	@Expose
	public Image thumbnail;

	@Expose
	public Image low_resolution;

	@Expose
	public Image standard_resolution;
}
