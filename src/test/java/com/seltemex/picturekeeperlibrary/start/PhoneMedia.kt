package com.seltemex.picturekeeperlibrary.start

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * The phone's photos and videos for job tests: MediaStore's provider in Robolectric's content
 * resolver (which has none), with the rows in SQLite so the app's own selections and sort orders
 * apply, and the bytes in files. Call [install] in each test (Robolectric resets providers).
 */
object PhoneMedia {
    private var db: SQLiteDatabase? = null

    fun install() {
        db = SQLiteDatabase.create(null).apply {
            execSQL(
                "CREATE TABLE media (_id INTEGER PRIMARY KEY, kind TEXT, _display_name TEXT, _size INTEGER, " +
                    "relative_path TEXT, datetaken INTEGER, date_added INTEGER, date_modified INTEGER, volume_name TEXT, _data TEXT)"
            )
        }
        Robolectric.setupContentProvider(Provider::class.java, MediaStore.AUTHORITY)
    }

    fun addPhoto(name: String, bytes: ByteArray, relativePath: String = "DCIM/Camera/") =
        add(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), name, bytes, relativePath)

    fun addVideo(name: String, bytes: ByteArray, relativePath: String = "DCIM/Camera/") =
        add(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), name, bytes, relativePath)

    /** Adds a file to a collection (content://media/external/<kind>/media) as the camera would; gives its URI. */
    fun add(collection: Uri, name: String, bytes: ByteArray, relativePath: String): Uri {
        val file = File(RuntimeEnvironment.getApplication().getDir("phone-media", 0), "$relativePath$name")
        file.parentFile!!.mkdirs()
        file.writeBytes(bytes)
        val now = System.currentTimeMillis()
        val id = db!!.insert("media", null, ContentValues().apply {
            put("kind", collection.pathSegments[1]); put("_display_name", name); put("_size", bytes.size); put("relative_path", relativePath)
            put("datetaken", now); put("date_added", now / 1000); put("date_modified", now / 1000)
            put("volume_name", MediaStore.VOLUME_EXTERNAL_PRIMARY); put("_data", file.path)
        })
        return ContentUris.withAppendedId(collection, id)
    }

    class Provider : ContentProvider() {
        override fun onCreate() = true

        /** content://media/<volume>/<images|video|audio>/media[/<id>] */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
            var where = "kind = ?"
            var args = arrayOf(uri.pathSegments[1])
            if (uri.pathSegments.size > 3) { where += " AND _id = ?"; args += uri.lastPathSegment!! }
            if (selection != null) { where += " AND ($selection)"; args += selectionArgs.orEmpty() }
            return db!!.query("media", projection, where, args, null, null, sortOrder)
        }

        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            val path = db!!.rawQuery("SELECT _data FROM media WHERE _id = ?", arrayOf(uri.lastPathSegment)).use { if (it.moveToFirst()) it.getString(0) else null }
            return ParcelFileDescriptor.open(File(path ?: throw java.io.FileNotFoundException(uri.toString())), ParcelFileDescriptor.MODE_READ_ONLY)
        }

        override fun getType(uri: Uri) = if (uri.pathSegments[1] == "video") "video/mp4" else "image/jpeg"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }
}
