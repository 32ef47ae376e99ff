/*
 * Retrofit 1 declaration of the app's backend REST calls: email and Facebook registration and
 * sign-in, profile and children, diary entries, albums, friend and family invitations, sync and
 * session housekeeping. Each method returns the parsed model directly, so a call blocks the thread
 * that makes it. A session value is passed as a "hash" query on most calls, while calls taking a
 * TypedString or multipart body carry their data in that body instead. Overloads of a call differ
 * only by an extra notification_type value.
 */
package com.prinenor.indeemo.interfaces;

import com.prinenor.indeemo.models.EntriesTimeLineLimitTimeStamp;
import com.prinenor.indeemo.models.FamilyInvites;
import com.prinenor.indeemo.models.FamilyInvitesReceived;
import com.prinenor.indeemo.models.FriendsInvites;
import com.prinenor.indeemo.models.FriendsInvitesReceived;
import com.prinenor.indeemo.models.PromotedEntry;
import com.prinenor.indeemo.models.SyncData;
import com.prinenor.indeemo.models.ws.AddEditChildResponseModel;
import com.prinenor.indeemo.models.ws.AddEntryResponseModel;
import com.prinenor.indeemo.models.ws.AlbumResponseModel;
import com.prinenor.indeemo.models.ws.BaseResponseModel;
import com.prinenor.indeemo.models.ws.ChildrenResponseModel;
import com.prinenor.indeemo.models.ws.CommentAddResponseModel;
import com.prinenor.indeemo.models.ws.EntriesIdsModel;
import com.prinenor.indeemo.models.ws.GetEntryResponseModel;
import com.prinenor.indeemo.models.ws.LoginResponseModel;
import com.prinenor.indeemo.models.ws.MsgOrErrorResponseModel;
import com.prinenor.indeemo.models.ws.ProfileResponseModel;
import com.prinenor.indeemo.models.ws.SignUpModel;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public interface TweekabooApi {

    /**
     * Form-encoded PUT to /user; each parameter is sent as a form field under the key in its
     * annotation.
     */
    @FormUrlEncoded
    @PUT("/user")
    public SignUpModel registerUser(@Field("firstName") String firstName, @Field("surname") String surname
            , @Field("emailAddress") String email, @Field("password") String password
            , @Field("confirmedPassword") String cPassword, @Field("country") String country
            , @Field("gender") String gender, @Field("deviceToken") String token,
                           @Field("os") String os,
                           @Field("device") String device, @Field("app_name") String app_name);

    /**
     * Overload that also sends notification_type, placed between device and app_name.
     */
    @FormUrlEncoded
    @PUT("/user")
    public SignUpModel registerUser(@Field("firstName") String firstName, @Field("surname") String surname
            , @Field("emailAddress") String email, @Field("password") String password
            , @Field("confirmedPassword") String cPassword, @Field("country") String country
            , @Field("gender") String gender, @Field("deviceToken") String token,
                           @Field("os") String os,
                           @Field("device") String device, @Field("notification_type") String pushType, @Field("app_name") String app_name);

    /**
     * Sign-in is a POST to the same /user path that registration reaches with PUT, so the HTTP
     * method alone selects the operation; forceLogin goes out as an integer form field.
     */
    @FormUrlEncoded
    @POST("/user")
    public LoginResponseModel signIn(@Field("emailAddress") String email
            , @Field("password") String password, @Field("deviceToken") String token
            , @Field("forceLogin") int forceLogin, @Field("os") String os,
                                   @Field("device") String device);

    /**
     * Overload that also sends notification_type.
     */
    @FormUrlEncoded
    @POST("/user")
    public LoginResponseModel signIn(@Field("emailAddress") String email
            , @Field("password") String password, @Field("deviceToken") String token
            , @Field("forceLogin") int forceLogin, @Field("os") String os,
                                   @Field("device") String device, @Field("notification_type") String pushType);

    /**
     * Facebook registration sends every value as a query parameter on a PUT with no body.
     */
    @PUT("/fbuser")
    public SignUpModel registerViaFacebook(@Query("accessToken") String accessToken,
                                           @Query("country") String country,
                                           @Query("deviceToken") String deviceToken, @Query("notification_type") String pushType,
                                           @Query("os") String os,
                                           @Query("device") String device);

    /**
     * GET on /fbuser logs in with a Facebook token; only the method separates it from the
     * registration call above.
     */
    @GET("/fbuser")
    public LoginResponseModel loginViaFacebook(@Query("accessToken") String accessToken,
                                               @Query("deviceToken") String deviceToken,
                                               @Query("os") String os,
                                               @Query("device") String device);


    /**
     * Overload adding notification_type as a further query.
     */
    @GET("/fbuser")
    public LoginResponseModel loginViaFacebook(@Query("accessToken") String accessToken,
                                               @Query("deviceToken") String deviceToken,
                                               @Query("os") String os,
                                               @Query("device") String device, @Query("notification_type") String pushType);

    /**
     * The hash query identifies the session here and on most of the calls below.
     */
    @GET("/profile")
    public ProfileResponseModel getProfile(@Query("hash") String hash);

    /**
     * POST carrying only query parameters; limit and the integer timestamp are passed straight
     * through with the version string.
     */
    @POST("/syncall")
    public SyncData syncAll(@Query("hash") String hash
            , @Query("limit") int limit, @Query("timestamp") int ts, @Query("version") String version);

    /**
     * TypedString bodies are sent as text/plain in UTF-8, so the caller must build the complete
     * payload text, including any session value, before calling.
     */
    @PUT("/profile")
    public BaseResponseModel updateProfile(@Body TypedString profileData);

    @PUT("/profile/partner")
    public BaseResponseModel invitePartner(@Body TypedString friendEmail);

    @PUT("/profile/children")
    public AddEditChildResponseModel addChild(@Body TypedString childData);

    /**
     * The child id travels in the path; it is a String here but a Long in removeChild, and both
     * end up as text in the URL.
     */
    @PUT("/profile/children/{id}")
    public AddEditChildResponseModel editChild(@Path("id") String updateId, @Body TypedString childData);

    @DELETE("/profile/children/{id}")
    public MsgOrErrorResponseModel removeChild(@Path("id") Long childId, @Query("hash") String hash);

    /**
     * Takes a plain text body; addMultipartEntry below reaches the same endpoint with a multipart
     * body so files can travel alongside the fields.
     */
    @POST("/diaries/entries")
    public AddEntryResponseModel addEntry(@Body TypedString entryData);

    @POST("/diaries/entries")
    public AddEntryResponseModel addMultipartEntry(@Body MultipartTypedOutput entryTypedData);


    /**
     * Editing an entry uses POST on the entry's own path rather than PUT.
     */
    @POST("/diaries/entries/{entryId}")
    public AddEntryResponseModel editEntry(@Path("entryId") String entryId, @Body TypedString entryData);

    /**
     * Retrofit matches parameters by annotation, so listing the hash before the path id has no
     * effect on the request.
     */
    @GET("/diaries/entries/{id}")
    public GetEntryResponseModel getEntryById(@Query("hash") String hash, @Path("id") long id);

    @DELETE("/diaries/entries/{id}")
    MsgOrErrorResponseModel deleteEntry(@Query("hash") String hash, @Path("id") long id);


    /**
     * The path segments after the type are fixed, so only the type and the hash vary from call to
     * call.
     */
    @POST("/promoted-entries/{type}/0/200")
    EntriesTimeLineLimitTimeStamp<PromotedEntry> getPromotedMoments(@Query("hash") String hash, @Path("type") String type);

    /**
     * Albums are served from the profile's tags path; addAlbum, editAlbum and removeAlbum below
     * use the same path.
     */
    @GET("/profile/tags")
    AlbumResponseModel getAllAlbums(@Query("hash") String hash);

    @GET("/profile/children")
    ChildrenResponseModel getAllChildren(@Query("hash") String hash);

    @GET("/diaries/entries/timeline/ids")
    EntriesIdsModel getAllMomentsIds(@Query("hash") String hash);

    @POST("/friends")
    BaseResponseModel inviteFriend(@Body TypedString data);

    @GET("/friends/invitessent")
    FriendsInvites getSentFriendsInvites(@Query("hash") String hash);

    @GET("/friends/invitesreceived")
    FriendsInvitesReceived getReceivedFriendsInvites(@Query("hash") String hash);

    /**
     * Declining uses DELETE and accepting uses PUT on the same invitation path; invitationHash
     * names the invitation, separate from the session hash.
     */
    @DELETE("/friends/invitesreceived/{invitationHash}/decline")
    MsgOrErrorResponseModel declineInvite(@Query("hash") String hash, @Path("invitationHash") String invitationHash);

    /**
     * relationType is sent as a query alongside the session hash.
     */
    @PUT("/friends/invitesreceived/{invitationHash}/accept")
    MsgOrErrorResponseModel acceptInvite(@Query("hash") String hash, @Query("relationType") String relationType, @Path("invitationHash") String invitationHash);

    @GET("/families/invitessent")
    FamilyInvites getSentFamilyInvites(@Query("hash") String hash);

    @GET("/families/invitesreceived")
    FamilyInvitesReceived getReceivedFamilyInvites(@Query("hash") String hash);

    /**
     * The new album name goes as a query parameter, not in a body.
     */
    @PUT("/profile/tags")
    AlbumResponseModel addAlbum(@Query("hash") String hash, @Query("name") String name);

    @PUT("/profile/tags/{id}")
    MsgOrErrorResponseModel editAlbum(@Path("id") Long albumId, @Query("hash") String hash, @Query("name") String albumName);

    @DELETE("/profile/tags/{id}")
    MsgOrErrorResponseModel removeAlbum(@Path("id") Long albumId, @Query("hash") String hash);

    @PUT("/diaries/entries/{entryId}/comment")
    CommentAddResponseModel addComment(@Path("entryId") Long entryId, @Body TypedString commentData);

    /**
     * The entry id travels in the path; the call still takes a body parameter, named emptyData.
     */
    @PUT("/diaries/entries/{entryId}/viewed")
    BaseResponseModel entryViewed(@Path("entryId") String entryId, @Body TypedString emptyData);

    @POST("/families")
    BaseResponseModel inviteFamily(@Body TypedString data);

    /**
     * The invitation hash sits in the path and the caller's session hash goes as the hash query.
     */
    @POST("/families/{invitehash}/reminder")
    MsgOrErrorResponseModel sendFamilyInviteReminder(@Path("invitehash") String invitationHash, @Query("hash") String userHash);

    /**
     * The ids of the entries to mark travel in the text body.
     */
    @POST("/diaries/entries/markallasseen")
    BaseResponseModel markAllAsSeen(@Body TypedString ids);

    @POST("/families/{invitehash}/reminder")
    MsgOrErrorResponseModel sendFriendInviteReminder(@Path("invitehash") String invitationHash, @Query("hash") String userHash);

    /**
     * Passes the new Facebook access token as a query next to the session hash.
     */
    @PUT("/settings/facebook")
    MsgOrErrorResponseModel updateFacebookToken(@Query("hash") String hash
            , @Query("accessToken") String accessToken);

    /**
     * Sends the push token as a query together with the session hash.
     */
    @PUT("/update-token")
    MsgOrErrorResponseModel updateGcmToken(@Query("hash") String hash, @Query("token") String token);

    /**
     * Logout is a DELETE that carries only the session hash.
     */
    @DELETE("/user/logout")
    BaseResponseModel logout(@Query("hash") String hash);

    @GET("/user/checkifonline")
    BaseResponseModel checkIfOnline(@Query("hash") String hash);

    @PUT("/profile/password")
    BaseResponseModel forgotPassword(@Body TypedString data);

    /**
     * The offset is sent as a string query, so the caller decides its format.
     */
    @POST("/timezoneoffset")
    BaseResponseModel sendTimezoneOffset(@Query("hash") String hash, @Query("offset") String offset);



}
