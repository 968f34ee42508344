/*
 * Uploads local files into a named Google Photos album and pages through the user's library,
 * turning each listed item into an app asset. An upload first posts the raw file to get an upload
 * token, then createMediaItem batch-creates the item in the album that getAlbumId finds or creates
 * through the client library. Listing walks every album and then the whole library, one page at a
 * time, and hands each page to a callback after getMediaItems converts it and filters it by the
 * backup preferences. Every request builds its own OkHttpClient and runs synchronously, blocking
 * the calling thread.
 */
package com.seltemex.picturekeeperlibrary.utils

import android.net.Uri
import android.webkit.MimeTypeMap

import com.google.api.gax.core.FixedCredentialsProvider
import com.google.auth.oauth2.AccessToken
import com.google.auth.oauth2.UserCredentials
import com.google.photos.library.v1.PhotosLibraryClient
import com.google.photos.library.v1.PhotosLibrarySettings
import com.google.photos.library.v1.internal.InternalPhotosLibraryClient
import com.google.photos.types.proto.Album
import com.seltemex.picturekeeperlibrary.PictureKeeperConnect
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset
import com.seltemex.picturekeeperlibrary.infrastructure.PKGooglePhotosAsset
import com.seltemex.picturekeeperlibrary.main.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.prefs
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.RequestBody
import com.squareup.okhttp.Response

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object GooglePhotosTools {

    /**
     * Yields null when initialising the client throws an IOException; the caller has to check for
     * that.
     */
    fun createClient(token: String): PhotosLibraryClient? {
        var googlePhotosClient: PhotosLibraryClient? = null
        try {
            val settings: PhotosLibrarySettings =
                PhotosLibrarySettings.newBuilder().setCredentialsProvider(
                    FixedCredentialsProvider.create(getUserCredentials(token))
                ).build()

            googlePhotosClient = PhotosLibraryClient.initialize(settings)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return googlePhotosClient
    }

    private fun getUserCredentials(token: String): UserCredentials {
        // The token is wrapped with no expiration time, and the client id and secret are read from
        // the app's string resources.
        val accessToken = AccessToken(token, null)
        return UserCredentials.newBuilder().setClientId(PictureKeeperConnect.mContext.getString(R.string.google_client_id))
            .setClientSecret(PictureKeeperConnect.mContext.getString(R.string.google_client_secret))
            .setAccessToken(accessToken).build()
    }

    fun uploadPhoto(
        file: File, accessToken: String, googlePhotosClient: PhotosLibraryClient, albumName: String
    ): Boolean {
        try {
            LogTools.logMessage(TAG, "Uploading photo to google photos")
            // Sending the file bytes uses short 30-second timeouts, while the other requests here
            // allow 180 seconds.
            val okHttpClient: OkHttpClient = OkHttpClient()
            okHttpClient.setConnectTimeout(30, TimeUnit.SECONDS)
            okHttpClient.setReadTimeout(30, TimeUnit.SECONDS)

            val body: RequestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), file
            )
            val request: Request = Request.Builder()
                .url("https://photoslibrary.googleapis.com/v1/uploads")
                .addHeader("Authorization", "Bearer $accessToken")
                .addHeader("Content-type", "application/octet-stream")
                .addHeader("X-Goog-Upload-File-Name", file.name)
                .addHeader("X-Goog-Upload-Protocol", "raw").post(body).build()
            // The response body is treated as the upload token without checking the HTTP status.
            val uploadToken: String = okHttpClient.newCall(request).execute().body().string()

            // An empty body ends the upload with false. A non-empty one is passed on to create the
            // media item, and that result becomes the result of the upload.
            return if (uploadToken.length > 0) {
                createMediaItem(uploadToken, accessToken, googlePhotosClient, albumName)
            } else {
                LogTools.logMessage(TAG, "Restore asset failed")
                false
            }
        } catch (exception: Exception) {
            LogTools.logMessage(TAG, "Restore asset failed $exception")
            exception.printStackTrace()
        }
        return false
    }

    /**
     * Creates the media item from the upload token and puts it in the album. The request body
     * looks like
     * {"newMediaItems":[{"simpleMediaItem":{"uploadToken":T}}],"albumId":A,"albumPosition":{"position":"LAST_IN_ALBUM"}}.
     * Returns true only for a 2xx response. Every exception yields false, including one thrown
     * while looking up or creating the album.
     */
    private fun createMediaItem(
        uploadToken: String,
        accessToken: String,
        googlePhotosClient: PhotosLibraryClient,
        albumName: String
    ): Boolean {
        LogTools.logMessage(TAG, "Creating media item in google photos")
        val okHttpClient: OkHttpClient = OkHttpClient()
        okHttpClient.setConnectTimeout(180, TimeUnit.SECONDS)
        okHttpClient.setReadTimeout(180, TimeUnit.SECONDS)
        return try {
            val token: JSONObject = JSONObject()
            token.put("uploadToken", uploadToken)
            val simpleMediaItem: JSONObject = JSONObject()
            simpleMediaItem.put("simpleMediaItem", token)
            val newMediaItems: JSONArray = JSONArray()
            newMediaItems.put(simpleMediaItem)
            val json: JSONObject = JSONObject()
            json.put("newMediaItems", newMediaItems)
            // This can create a new album as a side effect before the item itself is sent.
            json.put("albumId", getAlbumId(googlePhotosClient, albumName))
            val albumPosition: JSONObject = JSONObject()
            albumPosition.put("position", "LAST_IN_ALBUM")
            json.put("albumPosition", albumPosition)
            LogTools.logMessage(TAG, "Json:$json")
            val body: RequestBody =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
            val request: Request = Request.Builder()
                .url("https://photoslibrary.googleapis.com/v1/mediaItems:batchCreate")
                .addHeader("Authorization", "Bearer $accessToken")
                .addHeader("Content-type", "application/json").post(body).build()
            val response: Response = okHttpClient.newCall(request).execute()
            if (response.isSuccessful) {
                true
            } else {
                LogTools.logMessage(TAG, response.message())
                false
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            false
        }
    }

    /**
     * Walks every album the client lists, across all pages, on each call. A later album with the
     * same title overwrites an earlier match, so the last one listed wins. When no title matches,
     * a new album is created under that name.
     */
    private fun getAlbumId(
        googlePhotosClient: PhotosLibraryClient, albumName: String
    ): String? {
        var albumId: String? = null
        val response: InternalPhotosLibraryClient.ListAlbumsPagedResponse? = googlePhotosClient.listAlbums()
        if (response != null) {
            val albums: Iterable<Album>? = response.iterateAll()
            if (albums != null) {
                for (album: Album in albums) {
                    if ((album.title == albumName)) {
                        albumId = album.id
                    }
                }
            }
        }
        if (albumId == null) {
            val createdAlbum: Album = googlePhotosClient.createAlbum(albumName)
            albumId = createdAlbum.id
        }
        return albumId
    }

    /**
     * Albums are loaded first and the library-wide listing second, with the library items labelled
     * "Photos". Both loaders catch their own exceptions, so onCompletion runs after them even if
     * loading stopped early.
     */
    fun listPhotos(
        accessToken: String,
        onMediaItemsLoaded: (ArrayList<PKGooglePhotosAsset>) -> Unit,
        onCompletion: () -> Unit
    ) {
        loadAlbumMediaItems(accessToken, onMediaItemsLoaded)
        loadMediaItems(accessToken, null, "Photos", onMediaItemsLoaded)
        onCompletion()
    }

    /**
     * Pages through albums 50 at a time and fully lists each album's items before moving to the
     * next album. An exception, such as a page with no "albums" array, ends the album walk. A
     * failure inside one album's listing is caught by loadMediaItems, so the walk continues with
     * the next album.
     */
    private fun loadAlbumMediaItems(
        token: String, onMediaItemsLoaded: (ArrayList<PKGooglePhotosAsset>) -> Unit
    ) {
        try {
            var albumsResponse: String = requestAlbums(token, null)
            var response: JSONObject = JSONObject(albumsResponse)
            var albumsJson: JSONArray = response.getJSONArray("albums")
            val albumsJsonLength = albumsJson.length()
            for (i in 0 until albumsJsonLength) {
                val albumJson: JSONObject = albumsJson.getJSONObject(i)
                val id: String = albumJson.getString("id")
                val title: String = albumJson.getString("title")
                loadMediaItems(token, id, title, onMediaItemsLoaded)
            }
            // The same per-album loop is repeated for every following page until a response has no
            // nextPageToken.
            while (response.has("nextPageToken")) {
                val nextPageToken: String = response.getString("nextPageToken")
                albumsResponse = requestAlbums(token, nextPageToken)
                response = JSONObject(albumsResponse)
                albumsJson = response.getJSONArray("albums")
                val albumsJsonLength1 = albumsJson.length()
                for (i in 0 until albumsJsonLength1) {
                    val albumJson: JSONObject = albumsJson.getJSONObject(i)
                    val id: String = albumJson.getString("id")
                    val title: String = albumJson.getString("title")
                    loadMediaItems(token, id, title, onMediaItemsLoaded)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * A null id lists the whole library with a GET request; otherwise the album is searched with a
     * POST request. Each page is reported as soon as it arrives. A page without "mediaItems" stops
     * this listing, and so does any exception, including one from getMediaItems or an unparsable
     * body.
     */
    private fun loadMediaItems(
        token: String,
        id: String?,
        albumName: String,
        onMediaItemsLoaded: (ArrayList<PKGooglePhotosAsset>) -> Unit
    ) {
        try {
            var response: String = if (id != null) requestMediaItemsForAlbum(token, null, id)
            else requestMediaItems(token, null)
            var items: JSONObject = JSONObject(response)
            if (!items.has("mediaItems")) {
                return
            }
            var mediaItemsJson: JSONArray = items.getJSONArray("mediaItems")
            var mediaItems: ArrayList<PKGooglePhotosAsset> = getMediaItems(mediaItemsJson, albumName)
            onMediaItemsLoaded(mediaItems)
            while (items.has("nextPageToken")) {
                val nextPageToken: String = items.getString("nextPageToken")
                response = if (id != null)  requestMediaItemsForAlbum(token, nextPageToken, id)
                else requestMediaItems(token, nextPageToken)
                items = JSONObject(response)
                if (!items.has("mediaItems")) {
                    return
                }
                mediaItemsJson = items.getJSONArray("mediaItems")
                mediaItems = getMediaItems(mediaItemsJson, albumName)
                onMediaItemsLoaded(mediaItems)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The page token is appended to the query without encoding. The body is returned whatever the
     * status code is.
     */
    private fun requestAlbums(token: String, nextPageToken: String?): String {
        val okHttpClient: OkHttpClient = OkHttpClient()
        okHttpClient.setConnectTimeout(180, TimeUnit.SECONDS)
        okHttpClient.setReadTimeout(180, TimeUnit.SECONDS)
        val url: String = if (nextPageToken != null) "https://photoslibrary.googleapis.com/v1/albums?pageSize=50&pageToken=$nextPageToken"
        else "https://photoslibrary.googleapis.com/v1/albums?pageSize=50"
        val request: Request = Request.Builder().url(url).addHeader(
            "Authorization", "Bearer $token"
        ).build()
        return okHttpClient.newCall(request).execute().body().string()
    }

    /**
     * Builds the URL as ...?pageSize=100, adding &pageToken=X when continuing from a previous
     * page.
     */
    private fun requestMediaItems(token: String, nextPageToken: String?): String {
        val okHttpClient: OkHttpClient = OkHttpClient()
        okHttpClient.setConnectTimeout(180, TimeUnit.SECONDS)
        okHttpClient.setReadTimeout(180, TimeUnit.SECONDS)
        var url: String = "https://photoslibrary.googleapis.com/v1/mediaItems" + "?pageSize=100"
        if (nextPageToken != null) {
            url += "&pageToken=$nextPageToken"
        }
        val request: Request = Request.Builder().url(url).addHeader(
            "Authorization", "Bearer $token"
        ).build()
        return okHttpClient.newCall(request).execute().body().string()
    }

    /**
     * Searches one album with a body like {"pageSize":100,"albumId":A,"pageToken":P}, where
     * pageToken appears only after the first page.
     */
    private fun requestMediaItemsForAlbum(
        tokenId: String, nextPageToken: String?, albumId: String
    ): String {
        val okHttpClient: OkHttpClient = OkHttpClient()
        okHttpClient.setConnectTimeout(180, TimeUnit.SECONDS)
        okHttpClient.setReadTimeout(180, TimeUnit.SECONDS)
        try {
            val json: JSONObject = JSONObject()
            json.put("pageSize", 100)
            json.put("albumId", albumId)
            if (nextPageToken != null) {
                json.put("pageToken", nextPageToken)
            }
            LogTools.logMessage(TAG, "Json:$json")
            val body: RequestBody =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
            val request: Request = Request.Builder()
                .url("https://photoslibrary.googleapis.com/v1/mediaItems:search")
                .addHeader("Authorization", "Bearer $tokenId")
                .addHeader("Content-type", "application/json").post(body).build()
            val response: String = okHttpClient.newCall(request).execute().body().string()
            return response
        } catch (e: JSONException) {
            // An empty string makes the caller's JSONObject parse throw, which ends that album's
            // listing.
            return ""
        }
    }

    /**
     * Each item needs id, filename, mimeType, baseUrl and mediaMetadata. If any is missing, the
     * JSON read throws and the whole page is lost, along with the rest of that listing in
     * loadMediaItems.
     */
    private fun getMediaItems(mediaItemsJson: JSONArray, albumName: String): ArrayList<PKGooglePhotosAsset> {
        val mediaItems: ArrayList<PKGooglePhotosAsset> = ArrayList<PKGooglePhotosAsset>()
        val mediaJsonLength: Int = mediaItemsJson.length()
        for (i in 0 until mediaJsonLength) {
            val mediaJson: JSONObject = mediaItemsJson.getJSONObject(i)
            val id: String = mediaJson.getString("id")
            val filename: String = mediaJson.getString("filename")
            val mimeType: String = mediaJson.getString("mimeType")
            val baseUrl: String = mediaJson.getString("baseUrl")
            // Unknown MIME types get an empty extension. For "image/jpeg" the map would give
            // "jpg".
            val extension: String = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: ""

            val mediaMetadataJson = mediaJson.getJSONObject("mediaMetadata")
            var rawBackupUri: String
            var previewUri: String
            var type: PKAsset.PKAssetType

            var isVideo = false
            // An item counts as a video only when its metadata has a "video" entry. Both kinds get
            // the same w400-h400 preview suffix but different download suffixes.
            if (mediaMetadataJson.has("video")) {
                isVideo = true
                rawBackupUri = baseUrl + "=dv"
                previewUri = "$baseUrl=w400-h400"
                type = PKAsset.PKAssetType.kAssetVideo
            } else {
                rawBackupUri = "$baseUrl=d"
                previewUri = "$baseUrl=w400-h400"
                type = PKAsset.PKAssetType.kAssetPicture
            }

            // Items of a disabled media type are kept only when files are selected by hand
            if (isVideo && !prefs.isVideoBackupEnabled
                || !isVideo && !prefs.isPhotoBackupEnabled) {
                // BackupData.instance must be set whenever one of the two media types is disabled,
                // otherwise the !! throws and ends the listing.
                if (BackupData.instance!!.backupType !== BackupData.BackupType.SELECT_FILES) {
                    continue
                }
            }

            val mediaItem: PKGooglePhotosAsset = PKGooglePhotosAsset(
                Uri.parse(rawBackupUri),
                type,
                albumName,
                extension,
                filename,
                previewUri,
                id
            )
            mediaItems.add(mediaItem)
        }
        return mediaItems
    }
}
