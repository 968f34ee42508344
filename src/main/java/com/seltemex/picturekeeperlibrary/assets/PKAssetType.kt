/*
 * Classifies assets by kind. fromFileName tries the extension tests one after another, and the
 * first test that accepts the name decides the kind.
 */
package com.seltemex.picturekeeperlibrary.assets

import com.seltemex.picturekeeperlibrary.utils.isAudioFile
import com.seltemex.picturekeeperlibrary.utils.isContactsFile
import com.seltemex.picturekeeperlibrary.utils.isDocumentFile
import com.seltemex.picturekeeperlibrary.utils.isImageFile
import com.seltemex.picturekeeperlibrary.utils.isVideoFile

/**
 * The kinds of asset the app tells apart; a file's kind follows from its extension, tested in the
 * order the backup searcher uses (so "aac" is music).
 */
enum class PKAssetType {
    DIRECTORY,
    PHOTO,
    VIDEO,
    CONTACT,
    DOCUMENT,
    MUSIC,
    OTHER;

    companion object {
        /**
         * Only files are classified here: DIRECTORY is never returned, so folders get their type
         * from their callers, and a name that no test accepts is OTHER.
         */
        fun fromFileName(name: String?): PKAssetType = when {
            isImageFile(name) -> PHOTO
            isContactsFile(name) -> CONTACT
            isAudioFile(name) -> MUSIC
            isVideoFile(name) -> VIDEO
            isDocumentFile(name) -> DOCUMENT
            else -> OTHER
        }
    }
}
