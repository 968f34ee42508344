package com.seltemex.picturekeeperlibrary.assets

import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.provider.DocumentsProvider
import android.webkit.MimeTypeMap
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import java.io.File
import org.robolectric.Robolectric

/**
 * Test helper: a SAF document tree over a plain folder, as a drive's storage provider gives one.
 * Document ids are "drive:" plus the path below the folder.
 */
class FolderDocumentsProvider : DocumentsProvider() {

    override fun onCreate() = true

    private fun fileFor(documentId: String) = File(root, documentId.removePrefix(ROOT_ID).trimStart('/'))

    private fun idFor(file: File) = ROOT_ID + file.relativeTo(root!!).path

    private fun addRow(cursor: MatrixCursor, file: File) {
        cursor.newRow()
            .add(Document.COLUMN_DOCUMENT_ID, idFor(file))
            .add(Document.COLUMN_DISPLAY_NAME, file.name)
            .add(Document.COLUMN_MIME_TYPE, if (file.isDirectory) Document.MIME_TYPE_DIR else
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "application/octet-stream")
            .add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
            .add(Document.COLUMN_SIZE, file.length())
            .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE or Document.FLAG_SUPPORTS_DELETE or Document.FLAG_DIR_SUPPORTS_CREATE)
    }

    override fun queryRoots(projection: Array<out String>?): Cursor = MatrixCursor(arrayOf(DocumentsContract.Root.COLUMN_ROOT_ID))

    override fun queryDocument(documentId: String, projection: Array<out String>?): Cursor =
        MatrixCursor(projection ?: COLUMNS).also { addRow(it, fileFor(documentId)) }

    override fun queryChildDocuments(parentDocumentId: String, projection: Array<out String>?, sortOrder: String?): Cursor =
        MatrixCursor(projection ?: COLUMNS).also { cursor -> fileFor(parentDocumentId).listFiles()?.forEach { addRow(cursor, it) } }

    override fun openDocument(documentId: String, mode: String, signal: CancellationSignal?): ParcelFileDescriptor =
        ParcelFileDescriptor.open(fileFor(documentId), ParcelFileDescriptor.parseMode(mode))

    override fun createDocument(parentDocumentId: String, mimeType: String, displayName: String): String {
        val parent = fileFor(parentDocumentId)
        var file = File(parent, displayName)
        var copy = 1
        while (file.exists()) file = File(parent, "${displayName.substringBeforeLast('.')} (${copy++})" +
            if (displayName.contains('.')) ".${displayName.substringAfterLast('.')}" else "")
        if (mimeType == Document.MIME_TYPE_DIR) file.mkdirs() else file.createNewFile()
        return idFor(file)
    }

    override fun deleteDocument(documentId: String) {
        fileFor(documentId).deleteRecursively()
    }

    override fun isChildDocument(parentDocumentId: String, documentId: String) =
        parentDocumentId == ROOT_ID || documentId.startsWith("$parentDocumentId/")

    companion object {
        const val AUTHORITY = "test.drive.documents"
        const val ROOT_ID = "drive:"
        private val COLUMNS = arrayOf(
            Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE,
            Document.COLUMN_LAST_MODIFIED, Document.COLUMN_SIZE, Document.COLUMN_FLAGS
        )
        private var root: File? = null

        /** Registers the provider over folder and makes that tree the connected drive's root. */
        fun mountAsDrive(context: Context, folder: File): UsbAsset {
            root = folder
            Robolectric.buildContentProvider(FolderDocumentsProvider::class.java).create(ProviderInfo().apply {
                authority = AUTHORITY
                exported = true
                grantUriPermissions = true
                readPermission = android.Manifest.permission.MANAGE_DOCUMENTS
                writePermission = android.Manifest.permission.MANAGE_DOCUMENTS
            })
            val treeUri = DocumentsContract.buildTreeDocumentUri(AUTHORITY, ROOT_ID)
            val rootDirectory = UsbAsset(
                DocumentsContract.buildDocumentUriUsingTree(treeUri, ROOT_ID), "", folder.name, "", null,
                PKAssetType.DIRECTORY, 0L, true, 0L, 0L, false, ROOT_ID
            )
            PKDrive.instance.rootDirectory = rootDirectory
            PKDrive.instance.isDriveConnected = true
            return rootDirectory
        }
    }
}
