/*
 * Declares the calls made to one backend address and builds Retrofit clients for them. Every POST
 * goes to the base URL itself, so only the request body type tells the server which operation is
 * meant. Two calls instead take a full URL per call. One factory builds an RxJava client with Gson
 * for the Single methods. The other builds a Moshi client with no call adapter, which serves the
 * suspend and Call methods. Both factories read the base URL through App.appContext, so that
 * context must be set before either is called.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.DeleteUserRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.GetLogUrlRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.GetLogUrlResponse
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.GetUserInfoRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.LogoutUserRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.SignInUserRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.SignUpUserRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.UpdateUserRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.UploadLogRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.UserResponse
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.backup.models.AwsTransferResponse
import com.seltemex.picturekeeperlibrary.ui.backup.models.GetTransferBriefRequest
import com.seltemex.picturekeeperlibrary.ui.backup.models.GetTransferBriefResponse
import com.seltemex.picturekeeperlibrary.ui.backup.models.ReportUploadRequest
import com.seltemex.picturekeeperlibrary.ui.backup.models.ResetUploadsRequest
import com.seltemex.picturekeeperlibrary.ui.backup.models.StartUploadRequest
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {

    /**
     * "./" resolves to the base URL itself, so this and the other POSTs share one address and
     * differ only in their body.
     */
    @POST("./")
    fun signIn(@Body requestBody: SignInUserRequest): Single<UserResponse>

    @POST("./")
    fun signUp(@Body requestBody: SignUpUserRequest): Single<UserResponse>

    @POST("./")
    fun updateUser(@Body requestBody: UpdateUserRequest): Single<UserResponse>

    @POST("./")
    fun resetUploads(@Body requestBody: ResetUploadsRequest): Single<GenericResponse>

    @POST("./")
    suspend fun getUserInfo(@Body requestBody: GetUserInfoRequest): Response<UserResponse>

    @POST("./")
    suspend fun getUploadUrl(@Body requestBody: GetLogUrlRequest): Response<GetLogUrlResponse>

    @PUT
    suspend fun uploadLog(@Url uploadUrl: String, @Body file: RequestBody): Response<ResponseBody>

    @POST("./")
    suspend fun uploadLogRequest(@Body requestBody: UploadLogRequest): Response<GenericResponse>

    /**
     * Call<Void> needs no call adapter and discards the response body, so this and logoutUser work
     * on a client from either factory.
     */
    @POST("./")
    fun deleteUser(@Body requestBody: DeleteUserRequest): Call<Void>

    @POST("./")
    fun logoutUser(@Body requestBody: LogoutUserRequest): Call<Void>

    @POST("./")
    fun startUpload(@Body requestBody: StartUploadRequest): Single<AwsTransferResponse>

    @POST("./")
    fun reportUpload(@Body requestBody: ReportUploadRequest): Single<AwsTransferResponse>

    @POST("./")
    suspend fun getTransferBrief(@Body requestBody: GetTransferBriefRequest): Response<GetTransferBriefResponse>

    /**
     * Sends a GET to the given URL with email added as a query parameter, and the response body is
     * discarded.
     */
    @GET
    fun registerManualBackupDevice(@Url url: String, @Query("email") value: String): Call<Void>

    companion object {
        // Only this client registers the RxJava2 call adapter, so methods that return Single must
        // go through it. Its JSON is handled by Gson, not by the Moshi adapters.
        fun createRxJavaApiService(): ApiService {
            // Connect and read timeouts are 200 seconds each, far longer than either timeout of
            // the Moshi client.
            val okHttpClient = OkHttpClient
                .Builder()
                .connectTimeout(200, TimeUnit.SECONDS)
                .readTimeout(200, TimeUnit.SECONDS)
                .build()

            return Retrofit.Builder()
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(App.appContext.getString(R.string.url_api_endpoint))
                .build()
                .create(ApiService::class.java)
        }

        fun createMoshiApiService(useFastTimeout: Boolean = false): ApiService {
            // useFastTimeout picks 5,000 ms in place of 60,000 ms for both connect and read, so a
            // failing request gives up sooner.
            val timeoutMillis =
                if (useFastTimeout) SIGN_OUT_ON_ERROR_API_REQUEST_TIMEOUT_IN_MILLIS
                else API_REQUEST_TIMEOUT_IN_MILLIS
            val okHttpClient = OkHttpClient
                .Builder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .build()

            // The converter uses the shared moshi instance, which picks up generated adapters such
            // as GenericResponseJsonAdapter for @JsonClass types.
            return Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .baseUrl(App.appContext.getString(R.string.url_api_endpoint))
                .build()
                .create(ApiService::class.java)
        }
    }
}
