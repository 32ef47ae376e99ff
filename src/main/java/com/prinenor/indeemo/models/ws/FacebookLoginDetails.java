/*
 * Plain holder that pairs a Facebook access token with this device's token, both set by the
 * constructor.
 */
package com.prinenor.indeemo.models.ws;

public class FacebookLoginDetails {

	public String accessToken;
	public String deviceToken;

	public FacebookLoginDetails(String accessToken, String deviceToken) {
		super();
		this.accessToken = accessToken;
		this.deviceToken = deviceToken;
	}
	
}
