/*
 * Builds the Select Files folder tree, each folder joining its parent as it is made. The two
 * counts below are worked out again from the files under the folder each time they are read.
 */
package com.seltemex.picturekeeperlibrary.assets

/**
 * A folder of the Select Files tree. Made with a parent, it joins that parent's files; the root
 * has an empty name and no parent.
 */
class DirectoryPhoneAsset(albumName: String, val parentDirectory: DirectoryPhoneAsset?) : PhoneAsset(
    null, albumName, albumName, albumName, PKAssetType.DIRECTORY, 0L, true,
    System.currentTimeMillis(), System.currentTimeMillis()
) {
    init {
        parentAsset = parentDirectory
        parentDirectory?.files?.add(this)
    }

    val selectedCount: Int
        get() = selectedAssetsCount

    val fileCount: Int
        get() = directoryFileCount
}
