// Stand-in for the phone's own media and contacts stores (device content providers that
// Robolectric does not have), for runs and tests under Robolectric. It replaces the phone's
// MediaStore provider (authority "media": the images, video, audio and downloads collections of
// the external volume, with rows in SQLite and each file's bytes in a folder the run chooses) and
// its contacts provider (authority "com.android.contacts": the name and phone rows of
// ContactsContract.Data, and each contact as a vCard). Rows are added by the run (addMedia,
// addContact) or by the app's own inserts; relative paths end in "/" as the phone stores them.
// Each image is its own thumbnail (images/thumbnails, the table Glide reads small pictures from).
package com.seltemex.standins

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import org.robolectric.Robolectric
import java.io.File
import java.io.FileNotFoundException

class PhoneStandIn private constructor(val folder: File, private val db: SQLiteDatabase) {

    /** Puts a file into a media collection, as the camera or a download would. */
    fun addMedia(collection: Uri, relativePath: String, name: String, bytes: ByteArray, dateTaken: Long? = null): Uri {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.DATE_TAKEN, dateTaken)
        }
        val uri = MediaProvider.insert(db, folder, collection, values)
        uri.file().writeBytes(bytes)
        db.execSQL("UPDATE files SET _size = ? WHERE _id = ?", arrayOf(bytes.size, ContentUris.parseId(uri)))
        return uri
    }

    /** Adds a contact with a name and a phone number; gives its lookup key. */
    fun addContact(name: String, phone: String): String {
        val lookup = "lookup-" + (db.compileStatement("SELECT COUNT(*) FROM data").simpleQueryForLong() + 1)
        db.execSQL("INSERT INTO data (lookup, mimetype, data1) VALUES (?, ?, ?)", arrayOf(lookup, StructuredName.CONTENT_ITEM_TYPE, name))
        db.execSQL("INSERT INTO data (lookup, mimetype, data1) VALUES (?, ?, ?)", arrayOf(lookup, Phone.CONTENT_ITEM_TYPE, phone))
        return lookup
    }

    /** The file that holds the bytes of a media row. */
    fun Uri.file(): File = MediaProvider.fileOf(db, ContentUris.parseId(this)) ?: throw FileNotFoundException(toString())

    /** "relative_path/name" of each row of a collection, e.g. "Pictures/Restored/Camera/IMG_1.jpg". */
    fun paths(collection: Uri): List<String> =
        db.rawQuery("SELECT relative_path || _display_name FROM files WHERE collection = ? ORDER BY _id", arrayOf(MediaProvider.collectionOf(collection)))
            .use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }

    companion object {
        /** Registers both providers over a fresh, empty phone whose files live in [folder]. */
        fun install(folder: File): PhoneStandIn {
            folder.mkdirs()
            val db = SQLiteDatabase.create(null)
            db.execSQL(
                "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, collection TEXT, _display_name TEXT, _size INTEGER DEFAULT 0," +
                    " relative_path TEXT, datetaken INTEGER, date_added INTEGER, date_modified INTEGER, mime_type TEXT," +
                    " is_pending INTEGER DEFAULT 0, volume_name TEXT DEFAULT 'external_primary', _data TEXT)"
            )
            db.execSQL("CREATE VIEW thumbnails AS SELECT _id, _id AS image_id, 1 AS kind, _data, collection FROM files")
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT, mimetype TEXT, data1 TEXT)")
            Robolectric.buildContentProvider(MediaProvider::class.java).apply { get().db = db; get().folder = folder }
                .create(MediaStore.AUTHORITY)
            Robolectric.buildContentProvider(ContactsProvider::class.java).apply { get().db = db; get().folder = folder }
                .create(ContactsContract.AUTHORITY)
            return PhoneStandIn(folder, db)
        }
    }
}

/** The phone's media store: content://media/<volume>/{images,video,audio}/media[/id] and .../downloads[/id]. */
class MediaProvider : ContentProvider() {
    lateinit var db: SQLiteDatabase
    lateinit var folder: File

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val (where, args) = where(uri, selection, selectionArgs)
        val table = if (uri.pathSegments.getOrNull(2) == "thumbnails") "thumbnails" else "files"
        // Rows with is_pending 1 come back like any other, whereas Android's MediaStore leaves
        // pending items out of queries unless asked to match them.
        return db.query(table, projection, where, args, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri = insert(db, folder, uri, values ?: ContentValues())

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val (where, args) = where(uri, selection, selectionArgs)
        val row = ContentValues(values).apply { normalize(this); put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000) }
        // Only the row changes: a new relative path or display name leaves the bytes in the old
        // _data file, whereas Android's MediaStore moves the file.
        return db.update("files", row, where, args)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val (where, args) = where(uri, selection, selectionArgs)
        db.query("files", arrayOf("_data"), where, args, null, null, null).use { while (it.moveToNext()) File(it.getString(0)).delete() }
        return db.delete("files", where, args)
    }

    override fun getType(uri: Uri): String? =
        db.rawQuery("SELECT mime_type FROM files WHERE _id = ?", arrayOf(ContentUris.parseId(uri).toString())).use { if (it.moveToFirst()) it.getString(0) else null }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = fileOf(db, ContentUris.parseId(uri)) ?: throw FileNotFoundException("No media at $uri")
        val pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
        // a write changes the row's size, as the phone's media scan after the write does
        if (mode.contains('w')) db.execSQL("UPDATE files SET _size = ? WHERE _id = ?", arrayOf(file.length(), ContentUris.parseId(uri)))
        return pfd
    }

    private fun where(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Pair<String, Array<String>> {
        val clauses = mutableListOf("collection = ?")
        val args = mutableListOf(collectionOf(uri))
        idOf(uri)?.let { clauses += "_id = ?"; args += it.toString() }
        if (!selection.isNullOrBlank()) { clauses += "($selection)"; selectionArgs?.let { args.addAll(it) } }
        return clauses.joinToString(" AND ") to args.toTypedArray()
    }

    companion object {
        /**
         * The volume segment is ignored, so external, external_primary and internal all reach the
         * same rows, unlike Android's MediaStore, which keeps volumes apart.
         */
        fun collectionOf(uri: Uri): String = uri.pathSegments.getOrNull(1) ?: throw IllegalArgumentException("Unknown media uri $uri")

        private fun idOf(uri: Uri): Long? = uri.lastPathSegment?.toLongOrNull()

        fun fileOf(db: SQLiteDatabase, id: Long): File? =
            db.rawQuery("SELECT _data FROM files WHERE _id = ?", arrayOf(id.toString())).use { if (it.moveToFirst()) File(it.getString(0)) else null }

        /** The phone keeps relative paths with a trailing "/" and a mime type from the name. */
        private fun normalize(values: ContentValues) {
            values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)?.let { if (!it.endsWith("/")) values.put(MediaStore.MediaColumns.RELATIVE_PATH, "$it/") }
            if (values.containsKey(MediaStore.MediaColumns.IS_PENDING)) {
                values.put(MediaStore.MediaColumns.IS_PENDING, if (values.getAsBoolean(MediaStore.MediaColumns.IS_PENDING) == true) 1 else 0)
            }
        }

        fun insert(db: SQLiteDatabase, folder: File, collection: Uri, values: ContentValues): Uri {
            val row = ContentValues(values)
            normalize(row)
            val name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: throw IllegalArgumentException("No display name")
            // Every collection defaults to Download/, whereas Android's MediaStore picks a default
            // by collection, such as Pictures/ for images.
            val relativePath = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) ?: "Download/"
            val now = System.currentTimeMillis() / 1000
            row.put("collection", collectionOf(collection))
            row.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
            if (row.getAsLong(MediaStore.MediaColumns.DATE_ADDED) == null) row.put(MediaStore.MediaColumns.DATE_ADDED, now)
            row.put(MediaStore.MediaColumns.DATE_MODIFIED, now)
            if (row.getAsString(MediaStore.MediaColumns.MIME_TYPE) == null) {
                row.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.', "").lowercase()))
            }
            // A second item with the same path and name shares this file with the first, whereas
            // Android's MediaStore gives the new item a unique name.
            val file = File(folder, relativePath + name)
            file.parentFile!!.mkdirs()
            file.createNewFile()
            row.put("_data", file.path)
            val id = db.insertOrThrow("files", null, row)
            return ContentUris.withAppendedId(collection.buildUpon().clearQuery().build(), id)
        }
    }
}

/** The phone's contacts store: the Data rows and each contact as a vCard (contacts/as_vcard/<lookup>). */
class ContactsProvider : ContentProvider() {
    lateinit var db: SQLiteDatabase
    lateinit var folder: File

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        require(uri.pathSegments.firstOrNull() == "data") { "Only ContactsContract.Data is answered, not $uri" }
        // The table has only _id, lookup, mimetype and data1, so a projection or selection naming
        // other Data columns, such as contact_id, fails in SQLite, while Android's Data rows carry
        // them.
        return db.query("data", projection, selection, selectionArgs, null, null, sortOrder)
    }

    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor {
        val segments = uri.pathSegments
        if (segments.size != 3 || segments[1] != "as_vcard") throw FileNotFoundException("No vCard at $uri")
        val lookup = segments[2]
        val rows = db.rawQuery("SELECT mimetype, data1 FROM data WHERE lookup = ?", arrayOf(lookup)).use { c -> List(c.count) { c.moveToNext(); c.getString(0) to c.getString(1) } }
        val name = rows.firstOrNull { it.first == StructuredName.CONTENT_ITEM_TYPE }?.second ?: throw FileNotFoundException("No contact $lookup")
        val vCard = buildString {
            append("BEGIN:VCARD\r\nVERSION:2.1\r\nN:;$name;;;\r\nFN:$name\r\n")
            rows.filter { it.first == Phone.CONTENT_ITEM_TYPE }.forEach { append("TEL;CELL:${it.second}\r\n") }
            append("END:VCARD\r\n")
        }
        val file = File(folder, ".vcards/$lookup.vcf").apply { parentFile!!.mkdirs(); writeText(vCard) }
        return AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length())
    }

    override fun getType(uri: Uri): String? = null
    /**
     * Writes are dropped (null or 0), whereas Android's contacts provider stores raw contacts and
     * their data rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
}
