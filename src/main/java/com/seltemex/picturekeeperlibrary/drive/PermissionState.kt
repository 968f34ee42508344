/*
 * Possible states of a drive permission, including UNKNOWN before any outcome.
 */
package com.seltemex.picturekeeperlibrary.drive

enum class PermissionState {
    UNKNOWN,
    GRANTED,
    FAILED,
    DENIED
}
