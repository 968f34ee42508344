/*
 * Represents one drive document and keeps an index of the drive as a tree of these objects, filled
 * by listing each folder through the content resolver. refreshFiles merges each new listing into
 * the index by documentId, so objects already handed out stay valid. Lookups go by name without
 * case. getAssetAtRelativePath walks a path from PKDrive's root, and its flags decide whether it
 * also looks names up on the drive or makes folders and files. Creating and deleting change the
 * drive first and the index after.
 */
package com.seltemex.picturekeeperlibrary.assets

import android.net.Uri
import android.provider.DocumentsContract
import com.seltemex.picturekeeperlibrary.drive.DriveData
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.utils.BACKUPS_DIR
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.getMimeType
import com.seltemex.picturekeeperlibrary.utils.gridAssetReverseCreationDateComparator
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.parseCreationTimestampFromFileName
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream

/**
 * A file or folder on the drive: one document of the drive's SAF tree, reached by its document
 * URI. relativeOrFullPath is its path from the drive's root ("" for the root itself), with "/"
 * between the names.
 *
 * A folder lists its children from the drive the first time they are asked for (the drive scan
 * lists every folder up front); names starting with "." are kept out of the listing.
 */
class UsbAsset(
    uri: Uri,
    relativeOrFullPath: String,
    assetName: String,
    albumName: String,
    parentAsset: UsbAsset?,
    assetType: PKAssetType,
    fileSize: Long,
    isDirectory: Boolean,
    creationTimestamp: Long,
    modificationTimestamp: Long,
    isSelected: Boolean,
    val documentId: String
) : PKAsset(uri, assetName, albumName, assetType, fileSize, isDirectory, creationTimestamp, modificationTimestamp) {

    private val path = relativeOrFullPath
    private val parentDirectory = parentAsset
    /**
     * Set once a listing has been merged and never cleared, so later changes on the drive are seen
     * only through loadFilesFromDrive, findAssetOnDrive or forceRefresh.
     */
    private var filesLoaded = false

    init {
        // setSelected on a folder goes through getFiles, so a folder made selected is listed from
        // the drive here and all its children are selected.
        if (isSelected) setSelected(true)
    }

    override fun getRelativeOrFullPath(): String = path

    override fun getParentAsset(): UsbAsset? = parentDirectory

    override fun getFiles(): ArrayList<PKAsset> {
        if (isDirectory && !filesLoaded) loadFilesFromDrive()
        return super.getFiles()
    }

    /**
     * Narrows the type for callers; the cast in collectSelectedAssets relies on every asset below
     * being a UsbAsset.
     */
    override fun getSelectedAssets(): List<UsbAsset> = ArrayList<UsbAsset>().also { collectSelectedAssets(it) }

    val isHidden: Boolean
        get() = assetName.startsWith(".")

    /** Lists this folder's children from the drive again, keeping the objects of entries still there. */
    fun loadFilesFromDrive() {
        refreshFiles(queryChildrenOnDrive())
    }

    /**
     * Locks on this folder, the same lock deleteThisAsset takes on the parent, so a relisting and
     * a removal in one folder do not interleave.
     */
    @Synchronized
    private fun refreshFiles(childrenOnDrive: List<UsbAsset>) {
        val indexed = super.getFiles()
        val refreshed = childrenOnDrive.filter { !it.isHidden }.map { child ->
            indexed.firstOrNull { (it as UsbAsset).documentId == child.documentId } ?: child
        }
        indexed.clear()
        indexed.addAll(refreshed)
        filesLoaded = true
    }

    private fun queryChildrenOnDrive(): List<UsbAsset> {
        val children = mutableListOf<UsbAsset>()
        val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, documentId)
        // With no cursor the list stays empty, and a refresh from that list leaves the folder with
        // no children.
        App.appContext.contentResolver.query(childrenUri, CHILD_PROJECTION, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                // Column numbers follow CHILD_PROJECTION; a row without a name is skipped.
                val name = cursor.getString(1) ?: continue
                children.add(
                    childAsset(
                        cursor.getString(0), name, cursor.getString(2) == DocumentsContract.Document.MIME_TYPE_DIR,
                        if (cursor.isNull(4)) 0L else cursor.getLong(4), cursor.getLong(3)
                    )
                )
            }
        }
        return children
    }

    /**
     * The path joins this folder's path and the name: under the root, "DCIM" stays "DCIM", and
     * under "DCIM", "a.jpg" becomes "DCIM/a.jpg". The album is this folder's name, a folder's size
     * is 0, and the creation time comes from the name when it parses, else from the last
     * modification.
     */
    private fun childAsset(childDocumentId: String, name: String, isDirectory: Boolean, size: Long, lastModified: Long) =
        UsbAsset(
            DocumentsContract.buildDocumentUriUsingTree(uri, childDocumentId),
            if (relativeOrFullPath.isEmpty()) name else "$relativeOrFullPath/$name",
            name,
            assetName,
            this,
            if (isDirectory) PKAssetType.DIRECTORY else PKAssetType.fromFileName(name),
            if (isDirectory) 0L else size,
            isDirectory,
            parseCreationTimestampFromFileName(name) ?: lastModified,
            lastModified,
            false,
            childDocumentId
        )

    /** Looks a name up among the listed children, without case; see [FindAssetState]. */
    fun findAssetInThisDirectory(name: String): FindAssetState = matchName(files.map { it as UsbAsset }, name)

    /** Like [findAssetInThisDirectory], but on a fresh listing of the drive, hidden entries included. */
    fun findAssetOnDrive(name: String): FindAssetState {
        // The drive is listed once, and that one listing both refreshes the index and answers the
        // lookup, so the two agree.
        val childrenOnDrive = queryChildrenOnDrive()
        refreshFiles(childrenOnDrive)
        val indexed = super.getFiles()
        // Listed entries come back as the indexed objects; hidden ones as new objects.
        return matchName(childrenOnDrive.map { child -> indexed.firstOrNull { (it as UsbAsset).documentId == child.documentId } as UsbAsset? ?: child }, name)
    }

    /** Makes an empty file in this folder, or returns null if the drive refuses. */
    fun createFile(name: String): UsbAsset? = createDocument(name, getMimeType(name))

    /** Makes a folder here, or returns the one already there. */
    fun createDirectory(name: String): UsbAsset? {
        // Only an existing folder is reused; when a file has the name, or the name is ambiguous, a
        // new folder is asked for anyway.
        val existing = findAssetOnDrive(name)
        if (existing is FindAssetState.Match && existing.usbAsset?.isDirectory == true) return existing.usbAsset
        return createDocument(name, DocumentsContract.Document.MIME_TYPE_DIR)
    }

    private fun createDocument(name: String, mimeType: String): UsbAsset? {
        if (!isDirectory) return null
        return try {
            val documentUri = DocumentsContract.createDocument(App.appContext.contentResolver, uri, mimeType, name) ?: return null
            // The provider may change the name (for example to keep it unique), so it is read back.
            val createdName = App.appContext.contentResolver.query(documentUri, arrayOf(DocumentsContract.Document.COLUMN_DISPLAY_NAME), null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: name
            val isDirectory = mimeType == DocumentsContract.Document.MIME_TYPE_DIR
            // The new entry has size 0 and the current time as its modification time; its creation
            // time is parsed from the name when that works, else it is also the current time.
            val created = childAsset(DocumentsContract.getDocumentId(documentUri), createdName, isDirectory, 0L, System.currentTimeMillis())
            // A new folder is known to be empty, so it needs no listing.
            created.filesLoaded = isDirectory
            // Hidden names stay out of the listing, as in refreshFiles.
            if (!created.isHidden) super.getFiles().add(created)
            created
        } catch (e: Exception) {
            logMessage(TAG, "Creating \"$name\" in \"$relativeOrFullPath\" failed: ${e.stackTraceToString()}")
            null
        }
    }

    /**
     * Deletes this file or folder from the drive and, when that works, from its folder's listing;
     * a deleted file inside Backups leaves the drive's size totals.
     */
    fun deleteThisAsset(): Boolean {
        // A thrown error counts as not deleted, so the index and the size totals are left as they
        // were.
        val deleted = try {
            DocumentsContract.deleteDocument(App.appContext.contentResolver, uri)
        } catch (e: Exception) {
            logMessage(TAG, "Deleting \"$relativeOrFullPath\" failed: $e")
            false
        }
        if (deleted) {
            // Runs under the parent's lock that refreshFiles uses; reading parent.files lists the
            // parent first if it has not been listed yet.
            parentDirectory?.let { parent -> synchronized(parent) { parent.files.remove(this) } }
            // Only files are subtracted, with the prefix compared without case; deleting a folder
            // leaves the totals as they are even when it held files.
            if (!isDirectory && relativeOrFullPath.startsWith("$BACKUPS_DIR/", true)) {
                when (assetType) {
                    PKAssetType.PHOTO -> DriveData.instance.photoSize -= fileSize
                    PKAssetType.VIDEO -> DriveData.instance.videoSize -= fileSize
                    else -> DriveData.instance.otherSize -= fileSize
                }
            }
        }
        return deleted
    }

    /** Writes the file from its start; what was in it before is dropped. */
    @Throws(FileNotFoundException::class)
    fun getOutputStream(): OutputStream =
        App.appContext.contentResolver.openOutputStream(uri, "wt") ?: throw FileNotFoundException(relativeOrFullPath)

    /**
     * A null stream from the resolver becomes a FileNotFoundException carrying the path.
     */
    @Throws(FileNotFoundException::class)
    fun getInputStream(): InputStream =
        App.appContext.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(relativeOrFullPath)

    /** The listed children, folders first, then photos and videos newest first, then the rest. */
    fun fetchShallowAssetsSortedByCreationDate(): ArrayList<UsbAsset> =
        ArrayList(files.map { it as UsbAsset }.sortedWith(gridAssetReverseCreationDateComparator))

    /** Every file at any depth below this folder, in listing order. */
    fun fetchRecursiveAssetsWithoutDirectoriesUnsorted(): ArrayList<UsbAsset> {
        // Any folder below that has not been listed yet is listed on the way, so on a large drive
        // this can query many folders.
        val assets = ArrayList<UsbAsset>()
        for (asset in files) {
            asset as UsbAsset
            if (asset.isDirectory) assets.addAll(asset.fetchRecursiveAssetsWithoutDirectoriesUnsorted()) else assets.add(asset)
        }
        return assets
    }

    fun fetchRecursiveUnsortedPhotoAssets(): List<UsbAsset> =
        fetchRecursiveAssetsWithoutDirectoriesUnsorted().filter { it.assetType == PKAssetType.PHOTO }

    companion object {
        /**
         * The order fixes the column numbers read in queryChildrenOnDrive: 0 id, 1 name, 2 MIME
         * type, 3 last modified, 4 size.
         */
        private val CHILD_PROJECTION = arrayOf(
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
            DocumentsContract.Document.COLUMN_SIZE
        )

        private fun matchName(candidates: List<UsbAsset>, name: String): FindAssetState {
            val matches = candidates.filter { it.assetName.equals(name, true) }
            return when {
                // Zero or one match without case is returned as it is; with several, an exact-case
                // match wins only when it is the only one.
                matches.size <= 1 -> FindAssetState.Match(matches.firstOrNull())
                // For "a.jpg" against "a.jpg" and "A.JPG" the first is returned; for "A.jpg"
                // neither matches exactly, which gives Conflict.
                matches.count { it.assetName == name } == 1 -> FindAssetState.Match(matches.first { it.assetName == name })
                else -> FindAssetState.Conflict
            }
        }

        /**
         * Finds the file or folder at relativePath (names separated by "/", from the drive's root)
         * in the index of the drive's files.
         * - addToIndex: what is missing is made on the drive and added to the index: folders
         *   along the way, and a last name with an extension as a file, else as a folder.
         * - loadFromDiskIfNeeded: a name missing from the index is looked up on the drive
         *   itself (which is also done before anything is made, so nothing is made twice).
         * - forceRefresh: every folder along the way is listed from the drive again first.
         * Returns null when no drive is set up, when the path is missing (and not made) or when
         * two entries on the drive answer to one name.
         */
        fun getAssetAtRelativePath(
            relativePath: String,
            addToIndex: Boolean,
            loadFromDiskIfNeeded: Boolean,
            forceRefresh: Boolean = false
        ): UsbAsset? {
            var current = PKDrive.instance.rootDirectory ?: return null
            // Empty pieces are dropped, so "/DCIM//a.jpg" walks DCIM and then a.jpg, and an empty
            // path returns the root.
            val names = relativePath.split(File.separator).filter { it.isNotEmpty() }
            for ((index, name) in names.withIndex()) {
                // A file met before the last name ends the walk with null.
                if (!current.isDirectory) return null
                if (forceRefresh) current.loadFilesFromDrive()
                var state = current.findAssetInThisDirectory(name)
                // The drive is asked only when the index has no such name; a Conflict found in the
                // index is final.
                if (state is FindAssetState.Match && state.usbAsset == null && (loadFromDiskIfNeeded || addToIndex)) {
                    state = current.findAssetOnDrive(name)
                }
                val found = when (state) {
                    is FindAssetState.Conflict -> return null
                    is FindAssetState.Match -> state.usbAsset
                }
                current = found ?: when {
                    !addToIndex -> return null
                    // Only the last name can become a file: "Backups/2020/a.jpg" makes two folders
                    // and one file, while "v1.2/x" makes v1.2 a folder.
                    index == names.lastIndex && name.contains('.') -> current.createFile(name)
                    else -> current.createDirectory(name)
                } ?: return null
            }
            return current
        }
    }
}
