/*
 * Retrofit declaration of the Instagram endpoint listing a user's recent media, authenticated by
 * an access token passed as a query.
 */
package com.prinenor.indeemo.interfaces;

import com.prinenor.indeemo.models.ws.instagram.InstagramRecentPhotosModel;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface InstagramApi
{
    @GET("/users/{user-id}/media/recent")
    public InstagramRecentPhotosModel getRecentPhotos(@Path("user-id") long user_id
                                                          , @Query("access_token") String access_token);

    /**
     * Same path as above, plus a max_id query carrying the paging value from a previous response
     * to fetch the following page.
     */
    @GET("/users/{user-id}/media/recent")
    public InstagramRecentPhotosModel getRecentPhotosPaged(@Path("user-id") long user_id
                                     , @Query("access_token") String access_token, @Query("max_id") String nextPageMaxId);
}
