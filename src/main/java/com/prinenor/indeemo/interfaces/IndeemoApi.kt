/*
 * Describes the versioned web-service endpoints as a Retrofit interface: sign-in and logout,
 * profile reads and updates, diary entries and their comments, sync, push-token and time-zone
 * calls. Retrofit builds each request from the annotations, so the paths, verbs and field, query
 * or body names form the wire contract. Most calls return an RxJava Single that sends on
 * subscription, while getTagsProfile, syncAll and isLoggedIn return coroutine Deferreds. All but
 * uploadMediaFile wrap the model in Response, leaving status checks to the caller. Several
 * overloads share one path and differ only in the fields they send.
 */
package com.prinenor.indeemo.interfaces

import com.prinenor.indeemo.models.EntryComments
import com.prinenor.indeemo.models.SyncData
import com.prinenor.indeemo.models.ws.AddEntryResponseModel
import com.prinenor.indeemo.models.ws.BaseResponseModel
import com.prinenor.indeemo.models.ws.CommentAddResponseModel
import com.prinenor.indeemo.models.ws.EntriesIdsModel
import com.prinenor.indeemo.models.ws.LoginResponseModel
import com.prinenor.indeemo.models.ws.MsgOrErrorResponseModel
import com.prinenor.indeemo.models.ws.OnlineStatusResponseModel
import com.prinenor.indeemo.models.ws.ProfileResponseModel
import com.prinenor.indeemo.models.ws.ProfileTags
import io.reactivex.Single
import kotlinx.coroutines.Deferred
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface IndeemoApi {

    /**
     * Form-encoded sign-in that sends forceLogin as an integer field; only this overload adds
     * notification_type to the request.
     */
    @FormUrlEncoded
    @POST("/webservices/1.8.0/user")
    fun signIn(
        @Field("emailAddress") emailAddress: String,
        @Field("password") password: String,
        @Field("deviceToken") deviceToken: String,
        @Field("forceLogin") forceLogin: Int,
        @Field("os") os: String,
        @Field("buildNumber") buildNumber: String,
        @Field("device") device: String,
        @Field("notification_type") notificationType: String
    ): Single<Response<LoginResponseModel>>

    /**
     * Hits the same endpoint as the overload above without notification_type, so callers choose an
     * overload by whether they have that value.
     */
    @FormUrlEncoded
    @POST("/webservices/1.8.0/user")
    fun signIn(
        @Field("emailAddress") emailAddress: String,
        @Field("password") password: String,
        @Field("deviceToken") deviceToken: String,
        @Field("forceLogin") forceLogin: Int,
        @Field("os") os: String,
        @Field("buildNumber") buildNumber: String,
        @Field("device") device: String
    ): Single<Response<LoginResponseModel>>

    /**
     * A DELETE here has no form body, so the user hash travels in the query string.
     */
    @DELETE("/webservices/1.8.0/user/logout")
    fun logout(@Query("hash") userHash: String): Single<Response<BaseResponseModel>>

    /**
     * A null userHash drops the hash query parameter, since Retrofit omits null query values.
     */
    @GET("/webservices/1.8.0/profile/tags")
    fun getTagsProfile(
        @Query("hash") userHash: String?,
        @Query("version") version: String
    ): Deferred<Response<ProfileTags>>

    @GET("/webservices/1.8.0/profile")
    fun getProfile(@Query("hash") userHash: String): Single<Response<ProfileResponseModel>>

    /**
     * Sends the string as the whole request body, encoded by the Retrofit instance's converter,
     * while the form overloads below hit the same path with separate fields.
     */
    @PUT("/webservices/1.8.0/profile")
    fun updateProfile(@Body body: String): Single<Response<BaseResponseModel>>

    /**
     * Sends only the hash and the opt_in_consent field.
     */
    @FormUrlEncoded
    @PUT("/webservices/1.8.0/profile")
    fun updateProfile(
        @Field("hash") userHash: String,
        @Field("opt_in_consent") optInConsentName: String
    ): Single<Response<BaseResponseModel>>

    @FormUrlEncoded
    @PUT("/webservices/1.8.0/profile")
    fun updateProfile(
        @Field("hash") userHash: String,
        @Field("firstName") newFirstname: String,
        @Field("surname") newSurname: String,
        @Field("emailAddress") newEmail: String
    ): Single<Response<BaseResponseModel>>

    /**
     * Same as the previous overload plus a photo field; all four profile updates share one PUT
     * path.
     */
    @FormUrlEncoded
    @PUT("/webservices/1.8.0/profile")
    fun updateProfile(
        @Field("hash") userHash: String,
        @Field("firstName") newFirstname: String,
        @Field("surname") newSurname: String,
        @Field("emailAddress") newEmail: String,
        @Field("photo") photo: String
    ): Single<Response<BaseResponseModel>>

    @GET("/webservices/1.8.0/diaries/entries/timeline/ids")
    fun getAllMomentsIds(@Query("hash") userHash: String): Single<Response<EntriesIdsModel>>

    /**
     * A null userHash leaves the hash field out of the form, and limit and timestamp are sent as
     * integers.
     */
    @FormUrlEncoded
    @POST("/webservices/1.8.0/syncallnew")
    fun syncAll(
        @Field("hash") userHash: String?,
        @Field("limit") limit: Int,
        @Field("timestamp") timestamp: Int,
        @Field("version") version: String
    ): Deferred<Response<SyncData>>

    /**
     * Stores the token with form fields, whereas removeGcmToken uses DELETE on the same path and
     * passes both values as query parameters.
     */
    @FormUrlEncoded
    @PUT("/webservices/1.8.0/update-token")
    fun updateGcmToken(
        @Field("hash") userHash: String,
        @Field("token") gcmToken: String
    ): Single<Response<MsgOrErrorResponseModel>>

    @DELETE("/webservices/1.8.0/update-token")
    fun removeGcmToken(
        @Query("hash") userHash: String,
        @Query("token") gcmToken: String
    ): Single<Response<MsgOrErrorResponseModel>>

    /**
     * The offset is sent as a string, so its format is set entirely by the caller.
     */
    @FormUrlEncoded
    @POST("/webservices/1.8.0/timezoneoffset")
    fun sendTimezoneOffset(
        @Field("hash") userHash: String,
        @Field("offset") timezoneOffset: String
    ): Single<Response<BaseResponseModel>>

    /**
     * The tags string goes out as one tags[] entry, not one entry per tag. Arguments left at their
     * null default, and a null nonPrivateShared, are omitted from the form because Retrofit skips
     * null fields.
     */
    @FormUrlEncoded
    @POST("/webservices/1.8.0/diaries/entries")
    fun addEntry(
        @Field("tags[]") tags: String,
        @Field("date") date: String,
        @Field("hash") userHash: String,
        @Field("mediaOrientation") mediaOrientation: String,
        @Field("message") message: String,
        @Field("title") title: String,
        @Field("uploadHash") uploadHash: String,
        @Field("facebookShared") facebookShared: String,
        @Field("added") added: String,
        @Field("ratingLevel") ratingLevel: String? = null,
        @Field("ratingId") ratingId: Int? = null,
        @Field("ignoreTitle") ignoreTitle: String,
        @Field("non_private_share") nonPrivateShared: String?,
        @Field("attachment") photoBase64: String? = null
    ): Single<Response<AddEntryResponseModel>>

    /**
     * Returns a raw Call, so nothing is sent until the caller executes or enqueues it; the
     * RequestBody's own content type becomes the request's Content-Type.
     */
    @POST("/webservices/1.8.0/diaries/entries")
    fun uploadMediaFile(@Body file: RequestBody): Call<AddEntryResponseModel>

    /**
     * Uses the same path as the form-based addEntry, but the caller supplies the entire body as
     * one string.
     */
    @POST("/webservices/1.8.0/diaries/entries")
    fun addEntry(@Body requestBody: String): Single<Response<AddEntryResponseModel>>

    @FormUrlEncoded
    @PUT("/webservices/1.8.0/profile/password")
    fun forgotPassword(@Field("emailAddress") email: String): Single<Response<BaseResponseModel>>

    /**
     * The entry id goes in the path; unlike addEntry, non_private_share is required here and
     * non_private_unshare is also sent.
     */
    @FormUrlEncoded
    @POST("/webservices/1.8.0/diaries/entries/{entryId}")
    fun editEntry(
        @Path("entryId") entryId: String,
        @Field("tags[]") tags: String,
        @Field("date") date: String,
        @Field("hash") userHash: String,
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
        @Field("non_private_unshare") nonPrivateUnShared: String
    ): Single<Response<AddEntryResponseModel>>

    @DELETE("/webservices/1.8.0/diaries/entries/{id}")
    fun deleteEntry(@Path("id") entryId: String, @Query("hash") userHash: String): Single<Response<MsgOrErrorResponseModel>>


    @GET("/webservices/1.8.0/diaries/entries/{entryId}/comment")
    fun getEntryComments(@Path("entryId") entryId: String, @Query("hash") userHash: String): Single<Response<EntryComments>>

    /**
     * Adds a comment with PUT and form fields on the same path that getEntryComments reads with
     * GET.
     */
    @FormUrlEncoded
    @PUT("/webservices/1.8.0/diaries/entries/{entryId}/comment")
    fun addComment(@Path("entryId") entryId: String, @Field("hash") userHash: String, @Field("message") message: String): Single<Response<CommentAddResponseModel>>


    /**
     * A null userHash omits the hash query parameter, and the result arrives as a Deferred rather
     * than a Single.
     */
    @GET("/webservices/1.8.0/user/checkifonline")
    fun isLoggedIn(@Query("hash") userHash: String?): Deferred<Response<OnlineStatusResponseModel>>

}
