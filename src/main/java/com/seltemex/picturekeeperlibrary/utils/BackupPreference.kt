/*
 * Names the two backup targets a caller picks between: OTG and SAF.
 */
package com.seltemex.picturekeeperlibrary.utils

enum class BackupPreference {
    OTG,
    SAF
}
