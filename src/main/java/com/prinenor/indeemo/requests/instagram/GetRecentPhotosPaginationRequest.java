/*
 * Fetches a later page of a user's recent Instagram photos. It reuses the parent request's user id
 * and token and adds a max id, which it passes to the paged API call.
 */
package com.prinenor.indeemo.requests.instagram;

import com.prinenor.indeemo.models.ws.instagram.InstagramRecentPhotosModel;

public class GetRecentPhotosPaginationRequest extends GetRecentPhotosRequest {

    /**
     * Page cursor, forwarded unchanged to getRecentPhotosPaged.
     */
    private String maxId;

    public GetRecentPhotosPaginationRequest(long userId, String accessToken, String maxId) {
        super(userId, accessToken);
        this.maxId = maxId;
    }

    @Override
    public InstagramRecentPhotosModel loadDataFromNetwork() throws Exception {
        return getService().getRecentPhotosPaged(userId, accessToken, maxId);
    }
}
