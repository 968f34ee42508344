package com.seltemex.picturekeeperlibrary.assets

import android.net.Uri

/** A contact written out as a vCard file for the backup; its size is set once the file is written. */
class ContactPhoneAsset(
    uri: Uri,
    filePath: String,
    fileName: String,
    creationTimestamp: Long,
    modificationTimestamp: Long
) : PhoneAsset(uri, filePath, fileName, "Contacts", PKAssetType.CONTACT, 0L, false, creationTimestamp, modificationTimestamp)
