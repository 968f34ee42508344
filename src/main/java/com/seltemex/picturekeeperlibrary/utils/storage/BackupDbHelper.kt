/*
 * Keeps one SQLite table of backed-up files: saveBackupRecord inserts a row after a copy,
 * assetIsAlreadyInDatabase looks for a matching row before one, and resetPkTransferLog empties the
 * table. The insert and the lookup both take their key from recordNameForAsset, so they agree on
 * how an asset is named. Every database error is logged and swallowed, so a failed write or read
 * makes the asset count as not yet backed up.
 */
package com.seltemex.picturekeeperlibrary.utils.storage

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.seltemex.picturekeeperlibrary.assets.GooglePhotosAsset
import com.seltemex.picturekeeperlibrary.assets.PKAsset
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

/**
 * The record of what this phone has backed up (one row per copied file), so that a later backup
 * copies only what is new. A phone file is known by its path with its volume and its size (a file
 * that changed size is new again); a Google Photos item by its id.
 */
class BackupDbHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE_NAME ($ID INTEGER PRIMARY KEY AUTOINCREMENT, $ALBUM TEXT, $ASSET_ID TEXT, " +
                "$ASSET_NAME TEXT, $SERVICE TEXT, $DATE_CREATED INTEGER, $FILE_SIZE INTEGER)"
        )
        // Speeds up the phone-file lookup, which filters on asset_name; Google Photos lookups
        // filter on asset_id, which has no index.
        db.execSQL("CREATE INDEX ${TABLE_NAME}_asset_name ON $TABLE_NAME ($ASSET_NAME)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // All records are dropped on a version change, so the next backup copies everything again.
        db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(db)
    }

    /** Records that the asset has been backed up. */
    fun saveBackupRecord(asset: PKAsset) {
        try {
            writableDatabase.insert(TABLE_NAME, null, ContentValues().apply {
                put(ALBUM, asset.albumName)
                // Phone files store an empty asset id and are found by name and size instead.
                put(ASSET_ID, if (asset is GooglePhotosAsset) asset.googlePhotosId else "")
                put(ASSET_NAME, recordNameForAsset(asset))
                put(SERVICE, if (asset is GooglePhotosAsset) SERVICE_GOOGLE_PHOTOS else SERVICE_BACKUP)
                // The time the record was written, not when the photo was taken.
                put(DATE_CREATED, System.currentTimeMillis())
                put(FILE_SIZE, asset.fileSize)
            })
        } catch (e: Exception) {
            logMessage(TAG, "Saving the backup record of ${asset.assetName} failed: $e")
        }
    }

    /** True when the asset was backed up before (a phone file only with the same size). */
    fun assetIsAlreadyInDatabase(asset: PKAsset): Boolean {
        return try {
            // Example: a phone file stored with size 2048 and later found with size 4096 fails the
            // size clause, so it is backed up again.
            val (selection, selectionArgs) = if (asset is GooglePhotosAsset) {
                "$SERVICE = ? AND $ASSET_ID = ?" to arrayOf(SERVICE_GOOGLE_PHOTOS, asset.googlePhotosId)
            } else {
                "$SERVICE = ? AND $ASSET_NAME = ? AND $FILE_SIZE = ?" to
                    arrayOf(SERVICE_BACKUP, recordNameForAsset(asset), asset.fileSize.toString())
            }
            // Only the id column and at most one row are fetched; moveToFirst is true exactly when
            // a row exists, and use closes the cursor.
            readableDatabase.query(TABLE_NAME, arrayOf(ID), selection, selectionArgs, null, null, null, "1")
                .use { it.moveToFirst() }
        } catch (e: Exception) {
            logMessage(TAG, "Reading the backup records failed: $e")
            false
        }
    }

    /** Forgets every backup, so the next backup copies everything again. */
    fun resetPkTransferLog() {
        try {
            // A null where clause deletes every row; the table and its index remain.
            writableDatabase.delete(TABLE_NAME, null, null)
        } catch (e: Exception) {
            logMessage(TAG, "Resetting the backup records failed: $e")
        }
    }

    private fun recordNameForAsset(asset: PKAsset): String = when (asset) {
        is GooglePhotosAsset -> asset.googlePhotosId
        is PhoneAsset -> asset.relativePathWithVolume
        else -> asset.assetName
    }

    companion object {
        private const val DATABASE_NAME = "backup_records.db"
        private const val DATABASE_VERSION = 1
        private const val TABLE_NAME = "transfer_record"
        private const val ID = "_id"
        private const val ALBUM = "album_name"
        private const val ASSET_ID = "asset_id"
        private const val ASSET_NAME = "asset_name"
        private const val SERVICE = "service_name"
        private const val DATE_CREATED = "created_date"
        private const val FILE_SIZE = "file_size"
        /**
         * Stored in every row; changing either string would make the existing rows stop matching.
         */
        private const val SERVICE_BACKUP = "BACKUP RECORDS"
        private const val SERVICE_GOOGLE_PHOTOS = "GOOGLE PHOTOS"
    }
}
