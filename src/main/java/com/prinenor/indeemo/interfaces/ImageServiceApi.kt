/*
 * Declares one Retrofit endpoint that requests an upload URL for a file described by its hash,
 * hash type, content type and name.
 */
package com.prinenor.indeemo.interfaces

import com.prinenor.indeemo.models.ws.GetUploadURLResponseModel
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface ImageServiceApi {

    /**
     * The request is sent only on subscription, and the Response wrapper keeps the HTTP status
     * visible to the caller.
     */
    @GET("/getUploadUrl")
    fun getUploadUrlAsync(@Query("hash") hash: String,
                          @Query("hashtype") hashtype: String,
                          @Query("contentType") contentType: String,
                          @Query("fileName") fileName: String): Single<Response<GetUploadURLResponseModel>>

}
