/*
 * Gson model that pairs an access token with the user it belongs to.
 */
package com.prinenor.indeemo.models.instagram;

import com.google.gson.annotations.Expose;

public class InstagramTokenInfo {

	@Expose
	public String access_token;

	@Expose
	public InstagramUser user;
}
