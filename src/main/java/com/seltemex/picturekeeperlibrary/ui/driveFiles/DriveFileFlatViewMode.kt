/*
 * Five fixed listing choices; a new constant must be handled by every exhaustive when that
 * switches on this enum.
 */
package com.seltemex.picturekeeperlibrary.ui.driveFiles

/**
 * Which files of a drive folder DriveFileFlatFragment lists, from every depth below it: one kind
 * of file, or the photos and videos most recently added.
 */
enum class DriveFileFlatViewMode {
    PHOTOS,
    VIDEOS,
    MUSIC,
    CONTACTS,
    RECENTS_PHOTOS_AND_VIDEOS
}
