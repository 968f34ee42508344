/*
 * Declares the Retrofit calls of the Google Photos Picker API and builds their client. A session
 * is created, read again to poll it, its picked items are listed page by page and fetched by URL,
 * and it is deleted at the end. The object's fields keep that session's state between those calls.
 */
package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import android.accounts.Account
import android.accounts.AccountManager
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/** The Google Photos Picker API: a picking session, its picked items, and their files. */
interface GooglePhotosPickerService {
    @POST("v1/sessions")
    suspend fun createSession(@Body pickingSession: PickingSession): Response<PickingSession>

    @GET("v1/sessions/{sessionId}")
    suspend fun getSessionInfo(@Path("sessionId") sessionId: String): Response<PickingSession>

    /**
     * Pass null as pageToken for the first page and the previous page's nextPageToken after that;
     * Retrofit leaves a null query parameter out.
     */
    @GET("v1/mediaItems")
    suspend fun getMediaItems(
        @Query("sessionId") sessionId: String,
        @Query("pageSize") pageSize: Int,
        @Query("pageToken") pageToken: String?
    ): Response<PickedMediaItems>

    @DELETE("v1/sessions/{sessionId}")
    suspend fun deleteSession(@Path("sessionId") sessionId: String): Response<Unit>

    /** Fetches a picked item's file from its full URL (baseUrl with a suffix). */
    @Streaming
    @GET
    suspend fun fetchMediaFileInputStream(@Url url: String): Response<ResponseBody>
}

/**
 * Makes the picker API's client (its address is the url_google_photos_picker_api resource) and
 * holds the state of the picking session in progress.
 */
object GooglePhotosPickerNetwork {
    /** The session the user is picking in; null when there is none. */
    var sessionId: String? = null

    /** Seconds between two polls of the session, as the API last asked. */
    var pollInterval: Int? = null

    var expireTime: String? = null

    /** True from the picker's opening until the picked items are fetched or the session ends. */
    var isUserPickingPhotos = false

    private const val TOKEN_SCOPE = "oauth2:https://www.googleapis.com/auth/photospicker.mediaitems.readonly"

    /**
     * KotlinJsonAdapterFactory builds adapters by reflection and honours Kotlin default values, so
     * a reply without mediaItems gives an empty list.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    fun fetchGooglePhotosPickerService(): GooglePhotosPickerService {
        // Each call builds a new client and service. The read timeout applies between reads of a
        // streamed file, not to the whole download.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            // Each call carries the OAuth token of the Google account connected in the backup options.
            .addInterceptor { chain ->
                val token = runCatching { AccountManager.get(App.appContext).blockingGetAuthToken(
                    Account(prefs.lastGoogleAccountEmailUsed, "com.google"), TOKEN_SCOPE, true) }.getOrNull()
                // The token lookup blocks the thread running the request and is repeated for every
                // request; runCatching turns any failure there into a null token.
                chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
            }
            .build()
        // Retrofit needs the base URL to end in a slash so that paths such as v1/sessions resolve
        // under it; the @Url call ignores the base.
        return Retrofit.Builder()
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .baseUrl(App.appContext.getString(R.string.url_google_photos_picker_api))
            .build()
            .create(GooglePhotosPickerService::class.java)
    }
}
