/*
 * Wraps the app's HTTP calls to its research server. The constructor builds one shared disk cache
 * and two base OkHttp clients that pass every URL through serverUrl. It then derives clients with
 * longer timeouts and extra interceptors from those bases and wraps them in Retrofit interfaces.
 * Most public methods flatten an entry model into form fields, map a numeric rating level to a
 * named tier, and hand back the Retrofit result as an Rx Single, a Call or a suspended Response.
 * Media goes up in two steps: getUploadUrlAsync asks for an upload URL, then an upload method PUTs
 * the file bytes there on a blocking call. Building the service also replaces the process-wide Rx
 * error handler.
 */
package com.prinenor.indeemo.services

import android.net.Uri
import android.util.Log

import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.interfaces.ImageServiceApi
import com.prinenor.indeemo.interfaces.IndeemoApi
import com.prinenor.indeemo.interfaces.NewIndeemoApi
import com.prinenor.indeemo.models.Entry
import com.prinenor.indeemo.models.EntryComments
import com.prinenor.indeemo.models.SyncData
import com.prinenor.indeemo.models.db.AbstractEntry
import com.prinenor.indeemo.models.ws.AddEntryResponseModel
import com.prinenor.indeemo.models.ws.AddNewEntryResponseModel
import com.prinenor.indeemo.models.ws.BaseResponseModel
import com.prinenor.indeemo.models.ws.CommentAddResponseModel
import com.prinenor.indeemo.models.ws.EntriesIdsModel
import com.prinenor.indeemo.models.ws.GetUploadURLResponseModel
import com.prinenor.indeemo.models.ws.LoginResponseModel
import com.prinenor.indeemo.models.ws.MsgOrErrorResponseModel
import com.prinenor.indeemo.models.ws.OnlineStatusResponseModel
import com.prinenor.indeemo.models.ws.ProfileResponseModel
import com.prinenor.indeemo.models.ws.ProfileTags
import com.prinenor.indeemo.models.ws.TaskListResponseModel
import com.prinenor.indeemo.util.Utils
import com.prinenor.indeemo.util.VideoUtils
import com.prinenor.indeemo.util.extensions.getDateFileName
import com.prinenor.indeemo.util.extensions.getPathContentType
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory

import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.apache.commons.lang3.StringUtils

import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class IndeemoService {
    private val BASE_URL = "https://m.mobile-research.example/"
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes; OkHttp evicts cached responses once the directory grows
     * past this limit.
     */
    private val CACHE_SIZE = (10 * 1024 * 1024).toLong()
    /**
     * Gson uses this pattern for every Date field it reads from or writes to JSON, so the server
     * must send dates such as 2020-01-31 13:05:00 in exactly this shape.
     */
    private val DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"
    /**
     * Declared lateinit but assigned first thing in init, before any client is built from it.
     */
    lateinit var appCache: Cache

    /**
     * All four interfaces are assigned once in init; the three clients behind them share
     * connections and cache through newBuilder.
     */
    private val indeemoApi: IndeemoApi
    private val newIndeemoApi: NewIndeemoApi
    private val indeemoMultipartApi: IndeemoApi
    private val newNonLocalizedIndeemoApi: NewIndeemoApi

    /**
     * Every other client in this class is derived from one of the two bootstrap clients with
     * newBuilder, so each shares the same connection pool, dispatcher and cache and inherits the
     * serverSetting rewrite.
     */
    lateinit var bootstrapClient: OkHttpClient

    lateinit var bootstrapNonLocalizedClient: OkHttpClient

    interface OnFileUploadProgressUpdate {
        fun onProgress(percentage: Int)
    }

    init {
        // One Cache instance is shared by every client built below, so all of them read and write
        // the same cache directory. No context exists yet (the app builds this service in its
        // constructor); Android points java.io.tmpdir at the app's cache directory.
        appCache = Cache(File(System.getProperty("java.io.tmpdir"), "okhttpcache"), CACHE_SIZE)

        // serverSetting is a getter, so each read creates a new Interceptor; the two bootstrap
        // clients hold separate instances that behave the same.
        bootstrapClient =
                OkHttpClient.Builder()
                        .cache(appCache)
                        .addInterceptor(serverSetting)
                        .build()

        bootstrapNonLocalizedClient =
                OkHttpClient.Builder()
                        .cache(appCache)
                        .addInterceptor(serverSetting)
                        .build()

        // newBuilder copies the interceptor list, and OkHttp runs interceptors in the order added,
        // so serverSetting rewrites the host before AuthInterceptor sees the request.
        var httpClient = bootstrapClient.newBuilder()
                .connectTimeout(45, TimeUnit.SECONDS)
                .writeTimeout(45, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)

        httpClient.addInterceptor(AuthInterceptor())

        // Lenient parsing lets Gson accept loosely formed JSON, such as unquoted names, instead of
        // failing the call.
        val gson = GsonBuilder()
                .setDateFormat(DATE_FORMAT)
                .setLenient()
                .create()

        // This one client backs both indeemoApi and newIndeemoApi, which differ only in base URL.
        var client: OkHttpClient = httpClient.build()

        // Retrofit asks the call adapter factories in the order added: interface methods returning
        // Deferred go to the coroutine factory, and those returning Single or Observable go to the
        // Rx factory.
        indeemoApi = Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(CoroutineCallAdapterFactory.invoke())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(BASE_URL)
                .build()
                .create(IndeemoApi::class.java)

        newIndeemoApi = Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(CoroutineCallAdapterFactory.invoke())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://api.mobile-research.example/")
                .build()
                .create(NewIndeemoApi::class.java)

        // Built from the second bootstrap client, with NonLocalizedInterceptor where the main
        // client has AuthInterceptor.
        var nonLocalizedHttpClient = bootstrapNonLocalizedClient.newBuilder()
                .connectTimeout(45, TimeUnit.SECONDS)
                .writeTimeout(45, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)

        nonLocalizedHttpClient.addInterceptor(NonLocalizedInterceptor())

       // Derived from bootstrapClient rather than from httpClient, so this client carries
       // MultipartInterceptor but not AuthInterceptor.
       var multipartHttpClient = bootstrapClient.newBuilder()
                .connectTimeout(45, TimeUnit.SECONDS)
                .writeTimeout(45, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)

        multipartHttpClient.addInterceptor(MultipartInterceptor())

        var clientMultipart: OkHttpClient = multipartHttpClient.build()
        indeemoMultipartApi = Retrofit.Builder()
                .client(clientMultipart)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(CoroutineCallAdapterFactory.invoke())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(BASE_URL)
                .build()
                .create(IndeemoApi::class.java)

       var nonLocalizedClient = nonLocalizedHttpClient.build()

        // Uses the NewIndeemoApi interface with BASE_URL as its base and the non-localized client.
        newNonLocalizedIndeemoApi = Retrofit.Builder()
                .client(nonLocalizedClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(CoroutineCallAdapterFactory.invoke())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(BASE_URL)
                .build()
                .create(NewIndeemoApi::class.java)


      // Global handler for Rx errors that cannot be delivered to a subscriber
       RxJavaPlugins.setErrorHandler { error ->
            errorHandler(error)
        }

    }

    /**
     * Sends each request to the server named by the setting app.server, if set.
     */
    private val serverSetting: Interceptor
        get() = Interceptor { chain ->
            chain.proceed(chain.request().newBuilder().url(serverUrl(chain.request().url.toString())).build())
        }

    /**
     * Only logs. Without a handler installed, RxJava sends undeliverable errors to the thread's
     * uncaught exception handler, which ends the process on Android.
     */
    private fun errorHandler(error: Throwable) {
        Log.e("IndeemoService", "Undeliverable Rx error", error)
    }

    companion object {
        /**
         * The JVM system property app.server (e.g. http://127.0.0.1:8089), when set, replaces the
         * scheme, host and port of a server URL, so the app talks to that server; unset, the URL
         * stays as the code wrote it.
         */
        @JvmStatic
        fun serverUrl(url: String): String {
            // A null or empty property, or a URL not starting with "http", returns the input
            // unchanged; for example, a relative path is never parsed.
            val server = System.getProperty("app.server")
            if (server.isNullOrEmpty() || !url.startsWith("http")) return url
            // toHttpUrl throws IllegalArgumentException if the property is not a valid http or
            // https URL, so a malformed setting fails every request.
            val target = server.toHttpUrl()
            // Only scheme, host and port are swapped; path, query and fragment carry over. A
            // target without an explicit port takes its scheme's default, 80 or 443.
            return url.toHttpUrl().newBuilder().scheme(target.scheme).host(target.host).port(target.port)
                .build().toString()
        }
    }

    /**
     * Both branches call the same endpoint; with push active an extra "android_google" argument
     * goes to the other signIn overload on IndeemoApi.
     */
    fun signIn(email: String, pass: String, deviceToken: String, forceLogin: Int, isGcmActive: Boolean, os: String, buildNumber: String, device: String): Single<Response<LoginResponseModel>> {
        return if (isGcmActive) {
            indeemoApi.signIn(email, pass, deviceToken, forceLogin, os, buildNumber, device, "android_google")
        } else {
            indeemoApi.signIn(email, pass, deviceToken, forceLogin, os, buildNumber, device)
        }
    }

    fun signOut(hash: String): Single<Response<BaseResponseModel>> =
            indeemoApi.logout(hash)

    /**
     * Records the user's opt-in consent (e.g. "yes") on the profile.
     */
    fun updateProfile(hash: String, consent: String): Single<Response<BaseResponseModel>> =
            indeemoApi.updateProfile(hash, consent)

    fun getProfile(hash: String): Single<Response<ProfileResponseModel>> {
        return indeemoApi.getProfile(hash)
    }

    /**
     * The constant "3" is always passed as the fourth argument. await suspends the caller until
     * the Deferred completes.
     */
    suspend fun syncAll(hash: String?, limit: Int, timestamp: Int): Response<SyncData> {
        return indeemoApi.syncAll(hash, limit, timestamp, "3").await()
    }

    fun sendTimezoneOffset(hash: String, timezoneOffset: Long): Single<Response<BaseResponseModel>> {
        // The offset travels as a decimal string, so -300 is sent as "-300".
        return indeemoApi.sendTimezoneOffset(hash, timezoneOffset.toString())
    }

    /**
     * Builds the multipart form for a video entry and returns an unexecuted Call through
     * indeemoApi; the caller must execute or enqueue it.
     */
    fun addVideoEntryRequest(entry: AbstractEntry, ratingId: Int, videoUri: String, progressListener: VideoUtils.ProgressListener): Call<AddEntryResponseModel> {

        val videoFile = File(videoUri)
        val videoFileUri = Uri.fromFile(videoFile)
        // File.length returns 0 for a file that does not exist.
        val requestLength: Long = videoFile.length()
        var fileUploadBody = ProgressRequestBody(TweekabooApp.getContext(), videoFileUri, requestLength) { uploaded, fileSize ->
            val percent = (uploaded.toFloat() / fileSize.toFloat()) * 40.0
            progressListener.onProgressChanged(percent.toInt())
        }

        val builder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("hash", entry.hash)
                .addFormDataPart("date", entry.date)
                .addFormDataPart("mediaOrientation", entry.mediaOrientation)
                .addFormDataPart("message", entry.content)
                .addFormDataPart("title", entry.subject as String)
                .addFormDataPart("uploadHash", entry.uploadHash)
                .addFormDataPart("facebookShared", entry.facebookShared.toString())
                .addFormDataPart("added", entry.added.toString())

        // Rating fields are sent only when the entry has a rating and ratingId is positive. Levels
        // −2 through 2 map to named tiers, and any other value becomes "medium_level"; for
        // example, 5 sends "medium_level".
        if ((entry.rating != null) && (ratingId > 0)) {
            val tag: String = when(entry.rating.rating_level) {
                -2 -> "lower_level"
                -1 -> "low_level"
                0 -> "medium_level"
                1 -> "high_level"
                2 -> "higher_level"
                else -> "medium_level"
            }
            builder.addFormDataPart("ratingLevel", tag)
                    .addFormDataPart("ratingId", ratingId.toString())
        }
        // For a missing file the form goes out with no attachment part, and the progress body
        // built above is never read.
        if (videoFile.exists()) {
            builder.addFormDataPart("attachment", "video.mp4", fileUploadBody)
        }
        if (entry.ignoreTitle) {
            builder.addFormDataPart("ignoreTitle", "true")
        }
        if (entry.tags.isNotEmpty()) {
            for (tag in entry.tags.values) {
                // Each tag value becomes its own "tags[]" part, so three tags produce three parts
                // with the same name.
                builder.addFormDataPart("tags[]", tag.toString())
            }
        }
        if (entry.shareTags.isNotEmpty()) {
            for (shareTag in entry.shareTags) {
                // Locale.US keeps lowercasing independent of the device language; under a Turkish
                // locale, "I" would otherwise lowercase to a dotless i.
                builder.addFormDataPart("shareTags[]", shareTag.toLowerCase(Locale.US))
            }
        }
        if (entry.nonPrivateShared.isNotEmpty()) {
            // Only the first element of nonPrivateShared is sent; any further elements are
            // ignored.
            builder.addFormDataPart("non_private_share", entry.nonPrivateShared[0].toString())
        }
        return indeemoApi.uploadMediaFile(builder.build())
    }

    /**
     * Sends an entry's fields to NewIndeemoApi.addEntry. Media is referenced by mediaKey rather
     * than uploaded here.
     */
    fun addNewEntryRequest(entry: Entry,
                           ratingId: Int,
                           filePath: String?,
                           mediaKey: String?): Single<Response<AddNewEntryResponseModel>> {

        var contentType: String? = null
        // A null filePath leaves contentType null, so no media type is sent.
        if (filePath != null) contentType = filePath.getPathContentType()

        // ignoreTitle is sent as the text "true" or "false".
        var tagTitle = entry.ignoreTitle.toString()

        // Stays empty when nonPrivateShared has no elements.
        var shareTag: String = ""
        if (entry.nonPrivateShared.isNotEmpty()) {
            shareTag = entry.nonPrivateShared[0].toString()
        }

        var taskId = entry.taskid
        var rateLevel: String? = null
        var rateId: Int? = null
        // Same rule as for video entries: no rating or a non-positive ratingId leaves both fields
        // null, and an unknown level falls back to "medium_level".
        if ((entry.rating != null) && (ratingId > 0)) {
            rateId = ratingId
            rateLevel = when(entry.rating.rating_level) {
                -2 -> "lower_level"
                -1 -> "low_level"
                0 -> "medium_level"
                1 -> "high_level"
                2 -> "higher_level"
                else -> "medium_level"
            }
        }



        return newIndeemoApi.addEntry(taskId,
                entry.date,
                entry.hash,
                "mobile",
                contentType,
                entry.mediaOrientation,
                entry.content,
                entry.subject,
                entry.uploadHash,
                entry.facebookShared.toString(),
                entry.added.toString(),
                rateLevel,
                rateId,
                tagTitle,
                shareTag,
                mediaKey)

    }

    /**
     * Posts an entry to IndeemoApi.addEntry, with the photo inline as Base64 when one is given.
     */
    fun addEntryRequest(entry: Entry, ratingId: Int, photoBase64: String?): Single<Response<AddEntryResponseModel>> {

        var tagTitle = entry.ignoreTitle.toString()

        var shareTag: String = ""

        if (entry.nonPrivateShared.isNotEmpty()) {
            shareTag = entry.nonPrivateShared[0].toString()
        }

        var taskId = entry.taskid
        var rateLevel: String? = null
        var rateId: Int? = null
        if ((entry.rating != null) && (ratingId > 0)) {

            rateId = ratingId
            rateLevel = when(entry.rating.rating_level) {
               -2 -> "lower_level"
               -1 -> "low_level"
               0 -> "medium_level"
               1 -> "high_level"
               2 -> "higher_level"
               else -> "medium_level"
           }

        }



        // isNotEmpty is false for both null and "", so either one selects the overload without a
        // photo argument.
        if (StringUtils.isNotEmpty(photoBase64)) {

            return indeemoApi.addEntry(taskId,
                    entry.date,
                    entry.hash,
                    entry.mediaOrientation,
                    entry.content,
                    entry.subject,
                    entry.uploadHash,
                    entry.facebookShared.toString(),
                    entry.added.toString(),
                    rateLevel,
                    rateId,
                    tagTitle,
                    shareTag,
                    photoBase64)
        }

        return indeemoApi.addEntry(taskId,
                entry.date,
                entry.hash,
                entry.mediaOrientation,
                entry.content,
                entry.subject,
                entry.uploadHash,
                entry.facebookShared.toString(),
                entry.added.toString(),
                rateLevel,
                rateId,
                tagTitle,
                shareTag)
    }

    /**
     * Edits an existing entry. userHash is used in place of the entry's own hash, and both share
     * and unshare values come from the first element of each list.
     */
    fun editEntry(userHash: String,
                  ratingId: Int,
                  entry: AbstractEntry,
                  photoBase64: String?): Single<Response<AddEntryResponseModel>> {

        var entryId: String

        entryId = entry.id.toString()
        var tags: ArrayList<String> = ArrayList()

        if (entry.tags.isNotEmpty()) {
            for (tag in entry.tags.values) {
                // The !! throws NullPointerException if any tag value is null.
                tags.add(Utils.replaceHttpReservedChars(tag!!.toString()))
            }
        }

        var tagTitle = entry.ignoreTitle.toString()
        // An empty tag map sends an empty tag. Only the first tag is sent; the rest are built and
        // dropped.
        var tag = tags.getOrElse(0) { "" }
        var shareTag = ""
        var unshareTag = ""

        // Each list contributes at most one value; an empty list leaves its field as "".
        if(entry.nonPrivateShared.size > 0) {
            shareTag =  entry.nonPrivateShared[0]
        }

        if(entry.nonPrivateUnShared.size > 0) {
            unshareTag = entry.nonPrivateUnShared[0]
        }

        var rateId: Int? = null
        var rateLevel: String? = null
        if ((entry.rating != null) && (ratingId > 0)) {
            rateId = ratingId
            rateLevel = when(entry.rating.rating_level) {
                -2 -> "lower_level"
                -1 -> "low_level"
                0 -> "medium_level"
                1 -> "high_level"
                2 -> "higher_level"
                else -> "medium_level"
            }
        }

        return indeemoApi.editEntry(entryId,
                tag,
                entry.date,
                userHash,
                entry.mediaOrientation,
                entry.content,
                entry.subject,
                entry.uploadHash,
                entry.facebookShared.toString(),
                entry.added.toString(),
                rateLevel,
                rateId,
                tagTitle,
                shareTag,
                unshareTag)
    }

    /**
     * The interface takes the entry id before the hash, which is the reverse of this method's
     * parameter order; the id is sent as a decimal string.
     */
    fun deleteEntry(hash: String, entryId: Long): Single<Response<MsgOrErrorResponseModel>> {
        return indeemoApi.deleteEntry(entryId.toString(), hash)
    }

    fun addComment(hash: String, entryId: Long,  message: String): Single<Response<CommentAddResponseModel>>{
        // The entry id is sent as a decimal string, followed by the hash and the comment text.
        return  indeemoApi.addComment(entryId.toString(),hash, message)
    }

    fun getEntryComments(hash: String, entryId: Long): Single<Response<EntryComments>> {
        return indeemoApi.getEntryComments(entryId.toString(),hash)
    }

    fun getAllMomentsIds(hash: String): Single<Response<EntriesIdsModel>> {
        return indeemoApi.getAllMomentsIds(hash)
    }

    fun updateGcmToken(hash: String, token: String): Single<Response<MsgOrErrorResponseModel>>{
        return indeemoApi.updateGcmToken(hash, token)
    }

    fun removeGcmToken(hash: String, token: String): Single<Response<MsgOrErrorResponseModel>> {
        return indeemoApi.removeGcmToken(hash, token)
    }

    fun forgotPassword(email: String): Single<Response<BaseResponseModel>> {
        return indeemoApi.forgotPassword(email)
    }

    /**
     * The constant "2" is always passed as the second argument.
     */
    suspend fun getTagsProfile(hash: String?): Response<ProfileTags> {
        return indeemoApi.getTagsProfile(hash, "2").await()
    }

    suspend fun isLoggedIn(hash: String?): Response<OnlineStatusResponseModel> {
        return indeemoApi.isLoggedIn(hash).await()
    }

    /**
     * The constant "mobile" is always passed alongside the hash.
     */
    suspend fun getNativeTasklist(hash: String?): Response<TaskListResponseModel> {
        return newIndeemoApi.getNativeTasklist(hash, "mobile").await()
    }

    suspend fun getNonlocalizedNativeTasklist(hash: String?, acceptLanguage: String?): Response<TaskListResponseModel> {
        // acceptLanguage is passed straight through, and the call goes through newIndeemoApi.
        return newIndeemoApi.getNativeTasklistLang(hash, "mobile", acceptLanguage).await()
    }

    /**
     * Each call builds a fresh client and Retrofit instance. Because they derive from
     * bootstrapClient, they still share its cache and connections and carry serverSetting ahead of
     * UploadUrlInterceptor. The content type and date-based file name are both computed from the
     * path.
     */
    fun getUploadUrlAsync(hash: String, mediaFilePath: String): Single<Response<GetUploadURLResponseModel>> {
        var httpClient = bootstrapClient.newBuilder()
                .connectTimeout(45, TimeUnit.SECONDS)
                .writeTimeout(45, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)

        httpClient.addInterceptor(UploadUrlInterceptor())

        val gson = GsonBuilder()
                .setDateFormat(DATE_FORMAT)
                .setLenient()
                .create()

        var client: OkHttpClient = httpClient.build()

       return Retrofit.Builder()
               .client(client)
               .addConverterFactory(GsonConverterFactory.create(gson))
               .addCallAdapterFactory(CoroutineCallAdapterFactory.invoke())
               .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
               .baseUrl("https://api.mobile-research.example/")
               .build()
               .create(ImageServiceApi::class.java)
               .getUploadUrlAsync(hash,
                   "mobile",
                   mediaFilePath.getPathContentType(),
                   mediaFilePath.getDateFileName()
               )

    }

    fun getUploadUrl(filePath: String) {

    }

    /**
     * Blocking. execute runs the PUT on the calling thread, so this must not run on Android's main
     * thread, and network failures surface as IOException.
     */
    @Throws(IOException::class)
    fun uploadMediaFileAsync(mediaFilePath: String, uploadURL: String): Boolean {
        var httpClient = bootstrapClient.newBuilder()
                .connectTimeout(45, TimeUnit.SECONDS)
                .writeTimeout(45, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)

        var client: OkHttpClient = httpClient.build()
        val file = File(mediaFilePath)

        // The whole file is sent as the raw PUT body, with a Content-Type header matching the
        // body's media type.
        val request = Request.Builder()
                .url(uploadURL)
                .header("Content-Type", mediaFilePath.getPathContentType())
                .put(RequestBody.create(mediaFilePath.getPathContentType().toMediaTypeOrNull()!!, file))
                .build()

        val response = client.newCall(request).execute()

        // use closes the response even if the check throws. Success needs both a 2xx status and a
        // reason phrase of exactly "OK", so a 201 Created returns false.
        return response.use { it.isSuccessful && it.message == "OK" }
    }

    /**
     * Like uploadMediaFileAsync, but with 60-second timeouts and a body that reports progress
     * through onProgressListener while OkHttp writes it.
     */
    @Throws(IOException::class)
    fun uploadMediaFileWithProgressAsync(mediaFilePath: String, uploadURL: String, onProgressListener: OnFileUploadProgressUpdate): Boolean {
        // 64 × 1024 × 1024 = 67,108,864 bytes, handed to ProgressUploadBody together with the file
        // and listener.
        val chunkSize = 64L * 1024 * 1024
        val file = File(mediaFilePath)
        val client = bootstrapClient.newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS).build()

        val request = Request.Builder()
                .url(uploadURL)
                .header("Content-Type", mediaFilePath.getPathContentType())
                .header("Connection", "close")
                .put(ProgressUploadBody(file, chunkSize, onProgressListener, mediaFilePath))
                .build()
        val response: okhttp3.Response = client.newCall(request).execute()
        return response.use { it.isSuccessful && it.message == "OK" }
    }

}
