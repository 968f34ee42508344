/*
 * Reads PictureKeeperConnect.prefs once, on first use; a null value there throws.
 */
package com.seltemex.picturekeeperlibrary

val prefs by lazy{ PictureKeeperConnect.prefs!! }
