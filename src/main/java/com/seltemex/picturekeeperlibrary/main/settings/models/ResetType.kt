/*
 * Reset variants that ResetTask checks to choose which data gets cleared.
 */
package com.seltemex.picturekeeperlibrary.main.settings.models

enum class ResetType {
    RESET_FULL,
    RESET_FILES,
    RESET_RECORDS,
    RESET_FACTORY,
    RESET_MANUAL
}
