/*
 * Robolectric tests of getLogFilesCompressed, which zips the app's log folder for a support
 * request. Before each test, mountStorage marks external storage as mounted, looks up the logging
 * directory and empties it, so no file from an earlier test ends up in the zip. The first test
 * writes twelve session logs and an earlier zip with chosen modification times, then checks which
 * entries are packed, in what order, and that each one is complete. The second test checks that an
 * empty folder gives null.
 */
package com.seltemex.picturekeeperlibrary.utils.logging

import android.os.Environment
import com.seltemex.picturekeeperlibrary.ui.App
import java.io.File
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment

/** The log zip that a support request uploads (getLogFilesCompressed). */
@RunWith(RobolectricTestRunner::class)
class LogZipTest {
    private lateinit var folder: File

    @Before
    fun mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        folder = getLoggingDirectory(App.appContext)!!
        folder.listFiles()!!.forEach { it.delete() }
    }

    @Test
    fun zipHoldsTheNewestSessionsWholeAndNeverAnEarlierZip() {
        val start = 1_700_000_000_000L
        for (session in 0..11) {
            File(folder, "app_$session.log").apply { writeText("session $session\n".repeat(500)) }.setLastModified(start + session * 1000L)
        }
        // The zip of an earlier request lies among the logs, newer than all of them.
        File(folder, "pkc_android_log.zip").apply { writeText("old zip") }.setLastModified(start + 60_000L)

        val zip = getLogFilesCompressed(App.appContext)!!
        val entries = ZipFile(zip).use { file -> file.entries().toList().associate { it.name to file.getInputStream(it).readBytes().decodeToString() } }
        // Ten newest files, less the earlier zip: sessions 11 down to 3.
        assertEquals((11 downTo 3).map { "app_$it.log" }, entries.keys.toList())
        // Each entry must match its whole file, so a log is never cut short in the zip.
        entries.forEach { (name, text) -> assertEquals(File(folder, name).readText(), text) }
    }

    @Test
    fun noLogsGiveNoZip() {
        assertNull(getLogFilesCompressed(App.appContext))
    }
}
