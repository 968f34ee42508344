package com.seltemex.picturekeeperlibrary.ui.settings.reset

/** What a reset deletes (see ResetManager.startReset). */
enum class ResetType {
    /** This device's backups on the drive and the record of what was backed up. */
    ALL_FILES_AND_BACKUP_RECORDS,
    /** This device's backups on the drive only; the record stays. */
    FILES,
    /** The record of what was backed up only; no file is deleted. */
    BACKUP_RECORDS,
    /** Every device's backups and the app's data files on the drive, and the record. */
    FACTORY,
    /** The cloud (manual) backups on the server, and the record. */
    MANUAL
}
