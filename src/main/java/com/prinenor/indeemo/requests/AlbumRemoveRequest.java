/*
 * Calls the API's removeAlbum with an album's id and the session hash, and returns the
 * message-or-error reply.
 */
package com.prinenor.indeemo.requests;

import com.prinenor.indeemo.interfaces.TweekabooApi;
import com.prinenor.indeemo.models.Album;
import com.prinenor.indeemo.models.ws.MsgOrErrorResponseModel;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class AlbumRemoveRequest extends RetrofitSpiceRequest<MsgOrErrorResponseModel, TweekabooApi> {

	private final String TAG = getClass().getSimpleName();
	private Album album;
	private String hash;

	public AlbumRemoveRequest(String hash, Album album) {
		super(MsgOrErrorResponseModel.class, TweekabooApi.class);
		
		this.album = album;
		this.hash = hash;
	}
	
	@Override
	public MsgOrErrorResponseModel loadDataFromNetwork() throws Exception {
		// The whole album reference is kept, so its id is read when the request runs.
		return getService().removeAlbum(album.id, hash);
	}

}
