/*
 * Declares Retrofit endpoints for a service that identifies the user by hash plus hashtype: adding
 * an entry and fetching the task list, with or without a language header. The leading slash in
 * each path makes it resolve against the host root of the base URL.
 */
package com.prinenor.indeemo.interfaces

import com.prinenor.indeemo.models.ws.AddNewEntryResponseModel
import com.prinenor.indeemo.models.ws.TaskListResponseModel
import io.reactivex.Single
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface NewIndeemoApi {

    /**
     * Optional fields such as contentType, ratingLevel, ratingId and filename default to null and
     * are then left out of the form.
     */
    @FormUrlEncoded
    @POST("/addEntry")
    fun addEntry(
        @Field("tags[]") tags: String,
        @Field("date") date: String,
        @Field("hash") userHash: String,
        @Field("hashtype") hashType: String,
        @Field("contentType") contentType: String? = null,
        @Field("mediaOrientation") mediaOrientation: String,
        @Field("message") message: String,
        @Field("title") title: String,
        @Field("uploadHash") uploadHash: String,
        @Field("facebookShared") facebookShared: String,
        @Field("added") added: String,
        @Field("ratingLevel") ratingLevel: String? = null,
        @Field("ratingId") ratingId: Int? = null,
        @Field("ignoreTitle") ignoreTitle: String,
        @Field("non_private_share") nonPrivateShared: String,
        @Field("filename") filename: String? = null

    ): Single<Response<AddNewEntryResponseModel>>

    @GET("/tasklist")
    fun getNativeTasklist(
        @Query("hash") userHash: String?,
        @Query("hashtype") hashType: String
    ): Deferred<Response<TaskListResponseModel>>

    /**
     * Sends the same request as getNativeTasklist plus an Accept-Language header, which is omitted
     * when lang is null.
     */
    @GET("/tasklist")
    fun getNativeTasklistLang(
        @Query("hash") userHash: String?,
        @Query("hashtype") hashType: String,
        @Header("Accept-Language") lang: String?
    ): Deferred<Response<TaskListResponseModel>>


}
