/*
 * Renames an album through the API's editAlbum call, passing the album's id, the session hash and
 * the new name.
 */
package com.prinenor.indeemo.requests;

import android.util.Log;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.Album;
import com.prinenor.indeemo.models.ws.MsgOrErrorResponseModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class AlbumEditRequest extends RetrofitSpiceRequest<MsgOrErrorResponseModel, TweekabooApi> {

	private final String TAG = getClass().getSimpleName();
	
	private String hash;
	private Album album;
	private String albumNewName;
	
	public AlbumEditRequest(String hash, Album album, String albumNewName) {
		super(MsgOrErrorResponseModel.class, TweekabooApi.class);
		
		this.hash = hash;
		this.album = album;
		this.albumNewName = albumNewName;
		
		// Logged when the request object is built, not when it runs.
		Log.d(TAG, "Editing album");
	}

	@Override
	public MsgOrErrorResponseModel loadDataFromNetwork() throws Exception {
		// album.id is read only at execution time, so a null album fails here rather than at
		// construction.
		return getService().editAlbum(album.id, hash, albumNewName);
	}

}
