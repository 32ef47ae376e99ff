/*
 * Wraps the API's addAlbum call so that RoboSpice can run it off the main thread. The session hash
 * and album name are stored at construction and sent unchanged when the request executes.
 */
package com.prinenor.indeemo.requests;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.ws.AlbumResponseModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class AlbumAddRequest extends RetrofitSpiceRequest<AlbumResponseModel, TweekabooApi> {

	private final String TAG = getClass().getSimpleName();
	private String hash;
	private String albumName;
	
	public AlbumAddRequest(String hash, String albumName) {
		super(AlbumResponseModel.class, TweekabooApi.class);
		
		this.hash = hash;
		this.albumName = albumName;
	}
	
	@Override
	public AlbumResponseModel loadDataFromNetwork() throws Exception {
		return getService().addAlbum(hash, albumName);
	}

}
