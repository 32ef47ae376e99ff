/*
 * Calls the syncAll web service and returns the response as SyncData, sending the hash, limit and
 * timestamp given to the constructor together with a fixed API version.
 */
package com.prinenor.indeemo.requests;

import android.util.Log;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.SyncData;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class SyncAllRequest extends RetrofitSpiceRequest<SyncData, TweekabooApi> {

	private final String tag = this.getClass().getSimpleName();
	private String hash = "";
	private int timestamp = 0;
	private int limit = 0;
    /**
     * Always "2". The constructor does not change it, so every call sends this version.
     */
    private String version="2";

	public SyncAllRequest(String hash, int limit, int timestamp) {
		super(SyncData.class, TweekabooApi.class);
		this.hash = hash;
		this.limit = limit;
		this.timestamp = timestamp;
	}

	@Override
	public SyncData loadDataFromNetwork() {
		Log.i(tag, "Calling Sync All Web Service");
		return getService().syncAll(hash, limit, timestamp,version);
	}

}
