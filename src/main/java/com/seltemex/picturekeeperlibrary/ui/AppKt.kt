/*
 * Reads App.prefs once on first access and throws if it is still null then.
 */
package com.seltemex.picturekeeperlibrary.ui

import com.seltemex.picturekeeperlibrary.utils.storage.Prefs

val prefs: Prefs by lazy { App.prefs!! }
