/*
 * Tracks one-shot tooltips in the same preferences file that Preferences uses. Each getter reads
 * its flag, which defaults to true, and then stores false. It therefore returns true only on its
 * first call and false on every later call, so calling one merely to check uses up that tooltip.
 * The seven keys are independent of one another.
 */
package com.seltemex.picturekeeperlibrary.utils

import android.content.Context

class Tooltips(context: Context) {

    private val prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)

    fun getShowStartBackup(): Boolean {
        // The flag is cleared before returning, whether or not the caller shows the tooltip. Only
        // removing the key from the file would make it read true again.
        val beenHereBefore = prefs.getBoolean("TOOLTIPS_SHOW_START_BACKUP", true)
        prefs.edit().putBoolean("TOOLTIPS_SHOW_START_BACKUP", false).apply()

        return beenHereBefore
    }

    fun getShowSelectFilesSelectFolder(): Boolean {
        val beenHereBefore = prefs.getBoolean("TOOLTIPS_SELECT_FILES_SELECT_FOLDER", true)
        prefs.edit().putBoolean("TOOLTIPS_SELECT_FILES_SELECT_FOLDER", false).apply()

        return beenHereBefore
    }

    fun getShowSelectFilesOpenFolder(): Boolean {
        val beenHereBefore = prefs.getBoolean("TOOLTIPS_SELECT_FILES_OPEN_FOLDER", true)
        prefs.edit().putBoolean("TOOLTIPS_SELECT_FILES_OPEN_FOLDER", false).apply()

        return beenHereBefore
    }

    fun getShowSelectFilesSelectFiles(): Boolean {
        val beenHereBefore = prefs.getBoolean("TOOLTIPS_SELECT_FILES_SELECT_FILE", true)
        prefs.edit().putBoolean("TOOLTIPS_SELECT_FILES_SELECT_FILE", false).apply()

        return beenHereBefore
    }

    fun getShowRestoreSelectFolder(): Boolean {
        val beenHereBefore = prefs.getBoolean("TOOLTIPS_RESTORE_FILES_SELECT_FOLDER", true)
        prefs.edit().putBoolean("TOOLTIPS_RESTORE_FILES_SELECT_FOLDER", false).apply()

        return beenHereBefore
    }

    fun getShowRestoreOpenFolder(): Boolean {
        val beenHereBefore = prefs.getBoolean("TOOLTIPS_RESTORE_FILES_OPEN_FOLDER", true)
        prefs.edit().putBoolean("TOOLTIPS_RESTORE_FILES_OPEN_FOLDER", false).apply()

        return beenHereBefore
    }

    fun getShowRestoreSelectFiles(): Boolean {
        val beenHereBefore = prefs.getBoolean("TOOLTIPS_RESTORE_FILES_SELECT_FILE", true)
        prefs.edit().putBoolean("TOOLTIPS_RESTORE_FILES_SELECT_FILE", false).apply()

        return beenHereBefore
    }
}
