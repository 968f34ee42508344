// Stand-in for the phone's media provider (MediaStore, authority "media"; part of the phone), for
// runs under Robolectric, which has none: a content provider over a folder that stands for the
// phone's shared storage, its rows in SQLite. Uris are MediaStore's own
// (content://media/<volume>/images/media[/<id>], .../video/media, .../audio/media,
// .../downloads[/<id>], .../file[/<id>]); a query takes the app's projection, selection and order as
// SQL over the rows of that collection; an insert makes the row and its file at
// <folder>/<relative_path>/<_display_name>, which openFile then writes. Columns a caller names that
// no row holds yet are added empty. Each image is its own thumbnail.
package com.seltemex.standins

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException
import org.robolectric.Robolectric

class MediaStoreStandIn : ContentProvider() {
    lateinit var folder: File
    private val db: SQLiteDatabase by lazy {
        SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, collection TEXT, _data TEXT, _display_name TEXT, " +
                "relative_path TEXT, mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER)")
            // each image is its own thumbnail (the old thumbnails table, which Glide reads)
            execSQL("CREATE VIEW thumbnails AS SELECT _id, _id AS image_id, 1 AS kind, _data, collection FROM files")
        }
    }

    override fun onCreate() = true

    /** A photo or other file already on the phone: [file]'s bytes at [relativePath] (e.g. "DCIM/Camera/"), in [collection]'s table. */
    fun add(collection: Uri, file: File, relativePath: String, mimeType: String, dateTaken: Long? = null): Uri {
        val uri = insert(collection, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            dateTaken?.let { put(MediaStore.MediaColumns.DATE_TAKEN, it) }
        })
        file.copyTo(fileOf(uri), overwrite = true)
        return uri
    }

    /** The file that holds [uri]'s bytes. */
    fun fileOf(uri: Uri): File = db.query("files", arrayOf("_data"), "_id = ?", arrayOf(ContentUris.parseId(uri).toString()), null, null, null).use {
        if (!it.moveToFirst()) throw FileNotFoundException("No media row for $uri")
        File(it.getString(0))
    }

    private fun collection(uri: Uri) = uri.pathSegments.getOrNull(1) ?: throw IllegalArgumentException("Not a media uri: $uri")

    private fun id(uri: Uri) = uri.lastPathSegment?.toLongOrNull()

    private fun where(uri: Uri, selection: String?): String {
        val clauses = mutableListOf<String>()
        if (collection(uri) != "file") clauses += "collection = '${collection(uri)}'"
        id(uri)?.let { clauses += "_id = $it" }
        selection?.takeIf { it.isNotBlank() }?.let { clauses += "($it)" }
        return clauses.joinToString(" AND ")
    }

    private fun addMissingColumns(names: Collection<String>) {
        val existing = db.rawQuery("SELECT * FROM files LIMIT 0", null).use { it.columnNames.toSet() }
        names.filter { it !in existing && it.matches(Regex("[A-Za-z_][A-Za-z0-9_]*")) }.forEach { db.execSQL("ALTER TABLE files ADD COLUMN $it") }
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        projection?.let { addMissingColumns(it.toList()) }
        // sizes as the files now hold them, as the phone's provider keeps them
        db.rawQuery("SELECT _id, _data FROM files", null).use {
            while (it.moveToNext()) db.execSQL("UPDATE files SET _size = ? WHERE _id = ?", arrayOf(File(it.getString(1)).length(), it.getLong(0)))
        }
        val table = if (uri.pathSegments.getOrNull(2) == "thumbnails") "thumbnails" else "files"
        return db.query(table, projection, where(uri, selection), selectionArgs, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values ?: ContentValues())
        addMissingColumns(row.keySet())
        val collection = collection(uri)
        val name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "file"
        val relativePath = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
            ?: if (collection == "downloads") "Download/" else "Pictures/"
        val dir = File(folder, relativePath).apply { mkdirs() }
        var file = File(dir, name)
        var copy = 1
        while (file.exists()) file = File(dir, "${name.substringBeforeLast('.')} (${copy++})" + (if ('.' in name) ".${name.substringAfterLast('.')}" else ""))
        file.createNewFile()
        val now = System.currentTimeMillis()
        row.put("collection", collection)
        row.put(MediaStore.MediaColumns.DATA, file.path)
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath.trimEnd('/') + "/")
        row.put(MediaStore.MediaColumns.DATE_ADDED, now / 1000)
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, now / 1000)
        val id = db.insertOrThrow("files", null, row)
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        values?.let { addMissingColumns(it.keySet()) }
        return db.update("files", values, where(uri, selection), selectionArgs)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        db.query("files", arrayOf("_data"), where(uri, selection), selectionArgs, null, null, null).use {
            while (it.moveToNext()) File(it.getString(0)).delete()
        }
        return db.delete("files", where(uri, selection), selectionArgs)
    }

    override fun getType(uri: Uri): String? = id(uri)?.let {
        db.query("files", arrayOf("mime_type"), "_id = ?", arrayOf(it.toString()), null, null, null).use { c -> if (c.moveToFirst()) c.getString(0) else null }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode))

    companion object {
        /** Registers the media provider over [folder] for the run. */
        fun install(context: Context, folder: File): MediaStoreStandIn {
            folder.mkdirs()
            val info = ProviderInfo().apply { authority = MediaStore.AUTHORITY; packageName = context.packageName; exported = true }
            return Robolectric.buildContentProvider(MediaStoreStandIn::class.java).apply { get().folder = folder }.create(info).get()
        }
    }
}
