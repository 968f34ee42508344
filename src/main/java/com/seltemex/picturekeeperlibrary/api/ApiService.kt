/*
 * Defines the backend calls as a Retrofit interface. create() wraps them in an OkHttp client, an
 * RxJava2 call adapter and a Gson converter, around a base URL read from a string resource through
 * PictureKeeperConnect.mContext, which must be set before create() runs. Most endpoints POST to
 * "./", which is the base URL itself, so only the request body type tells those operations apart.
 * Single methods send when subscribed, while Call methods send only when executed or enqueued.
 */
package com.seltemex.picturekeeperlibrary.api

import com.seltemex.picturekeeperlibrary.PictureKeeperConnect
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.api.model.AwsTransferResponse
import com.seltemex.picturekeeperlibrary.api.model.GetGoogleAccessTokenRequest
import com.seltemex.picturekeeperlibrary.api.model.GetGoogleAccessTokenResponse
import com.seltemex.picturekeeperlibrary.api.model.GetLogUrlRequest
import com.seltemex.picturekeeperlibrary.api.model.GetLogUrlResponse
import com.seltemex.picturekeeperlibrary.api.model.LogoutUserRequest
import com.seltemex.picturekeeperlibrary.api.model.ReportUploadRequest
import com.seltemex.picturekeeperlibrary.api.model.ResetUploadsRequest
import com.seltemex.picturekeeperlibrary.api.model.SignInUserRequest
import com.seltemex.picturekeeperlibrary.api.model.SignUpUserRequest
import com.seltemex.picturekeeperlibrary.api.model.StartUploadRequest
import com.seltemex.picturekeeperlibrary.api.model.UpdateUserRequest
import com.seltemex.picturekeeperlibrary.api.model.UploadLogRequest
import com.seltemex.picturekeeperlibrary.api.model.UserResponse

import io.reactivex.Single

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {
	companion object {
		fun create(): ApiService {
			val logging = HttpLoggingInterceptor()
			// BASIC logs only the request line and the response status, size and timing, never
			// headers or bodies.
			logging.level = HttpLoggingInterceptor.Level.BASIC

			// Connect and read each wait up to 200 seconds, and the write timeout keeps OkHttp's
			// default.
			val httpClient = OkHttpClient.Builder()
				.addInterceptor(logging)
				.connectTimeout(200, TimeUnit.SECONDS)
				.readTimeout(200, TimeUnit.SECONDS)
				.build()

			// Retrofit rejects a base URL whose path doesn't end in a slash, and "./" then
			// resolves to that URL itself.
			val retrofit = Retrofit.Builder()
				.client(httpClient)
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.baseUrl(PictureKeeperConnect.mContext.getString(R.string.url_api_endpoint))
				.build()

			// Nothing is cached, so every create() builds a new OkHttp client, connection pool and
			// service proxy.
			return retrofit.create(ApiService::class.java)
		}
	}

	// User Sign Up
	@POST("./")
	fun signUp(@Body body: SignUpUserRequest): Single<UserResponse>

	// User Sign In
	@POST("./")
	fun signIn(@Body body: SignInUserRequest): Single<UserResponse>

	// User Sign Out
	@POST("./")
	fun logoutUser(@Body body: LogoutUserRequest): Call<Void>

	// Update the User
	@POST("./")
	fun updateUser(@Body body: UpdateUserRequest): Single<UserResponse>

	// Get a Google access token
	@POST("https://www.googleapis.com/oauth2/v4/token")
	fun getAccessToken(@Body body: GetGoogleAccessTokenRequest): Single<GetGoogleAccessTokenResponse>

	// Generate an Upload URL
	@POST("./")
	fun getUploadUrl(@Body body: GetLogUrlRequest): Single<GetLogUrlResponse>

	// Perform the Upload
	@PUT
	fun uploadLog(@Url url: String, @Body file: RequestBody): Single<ResponseBody>

	@GET
	fun registerEmailWithKlaviyo(@Url url: String,
	                             @Query("email") email: String,
	                             @Query("fname") firstname: String,
	                             @Query("lname") lastname: String): Call<Void>

	/**
	 * Same pattern with only an email parameter, and the returned Call does nothing until it is
	 * executed or enqueued.
	 */
	@GET
	fun registerNonOtgDeviceWithKlaviyo(@Url url: String,
	                          @Query("email") email: String): Call<Void>

	// Report the result
	@POST("./")
	fun reportUpload(@Body body: ReportUploadRequest): Single<AwsTransferResponse>

	// Log an upload
	@POST("./")
	fun uploadLogRequest(@Body body: UploadLogRequest): Single<GenericResponse>

	// Start an Upload
	@POST("./")
	fun startUpload(@Body body: StartUploadRequest): Single<AwsTransferResponse>

	// Reset the uploads
	@POST("./")
	fun resetUploads(@Body body: ResetUploadsRequest): Single<GenericResponse>
}
