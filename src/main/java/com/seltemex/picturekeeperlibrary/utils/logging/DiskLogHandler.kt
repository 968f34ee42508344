/*
 * Receives comma-separated log records as message objects and appends their selected fields to
 * numbered log files on disk. Messages are handled one at a time on a dedicated background looper
 * thread. Each call to handleMessage asks getLogFile for a target file, and getLogFile picks that
 * file and sets the two flags. Those flags decide when the device-info header is prepended.
 * Because shouldCreateNewLogFile starts true, the first write after construction always opens a
 * fresh numbered file.
 */
package com.seltemex.picturekeeperlibrary.utils.logging

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.appVersionNumber
import java.io.File
import java.io.FileWriter
import java.io.IOException

 class DiskLogHandler (
    context: Context,
    private val folder: String,
    private val fileName: String?,
    private val maxFileSize: Int
) : Handler(getDefaultLooper()) {
    /**
     * True until the first file is chosen, so each handler instance starts its own file.
     */
    private var shouldCreateNewLogFile = true
    /**
     * Set by getLogFile when it picks a new file and cleared once the header has been written into
     * it.
     */
    private var didCreateNewLogFile = false


    init {
        cleanUpLogFiles(context)
    }


    override fun handleMessage(msg: Message) {

        // The message object must be a String, or this cast throws on the logger thread.
        val logChunkList = msg.obj as String
        // Example: "a,PKCONNECT,b,c,d" drops index 0, the PKCONNECT token and index 2, giving "c
        // d".
        val logChunkArray = logChunkList.split(",").toTypedArray()

        val logContent = StringBuilder()
        for (i in logChunkArray.indices) {
            if (logChunkArray[i].equals("PKCONNECT", ignoreCase = true)) {
            } else if(i > 0 && i != 2) {

                logContent.append(logChunkArray[i])
                if (i != logChunkArray.size - 1) {
                    logContent.append("  ")
                }
            }
        }

        var fileWriter: FileWriter? = null
        val logFile = getLogFile(folder, fileName)

        // Must run after getLogFile, which sets this flag for the file it has just chosen.
        if (didCreateNewLogFile) {
            logContent.insert(0,getDeviceInfoLogHeader())
            didCreateNewLogFile = false
        }
        try {
            // Opens in append mode, so each chunk is added after earlier writes to the same file.
            fileWriter = FileWriter(logFile, true)

            writeLog(fileWriter, logContent.toString())
            fileWriter.flush()
            fileWriter.close()
        } catch (e: IOException) {
            if (fileWriter != null) {
                try {
                    fileWriter.flush()
                    fileWriter.close()
                } catch (e1: IOException) {
                    /* ignored */
                }
            }
        }
    }

    @Throws(IOException::class)
    private fun writeLog(fileWriter: FileWriter, logChunk: String) {
        fileWriter.append(logChunk)
    }

    private fun getDeviceInfoLogHeader(): String{
         return "Debug Info: " +
                 "\n-------------------------------" +
                 "\nOS Version: " + Build.VERSION.RELEASE +
                 "\nOS API Level: " + Build.VERSION.SDK_INT +
                 "\nDevice / Model / Product: " + App.deviceName + " / " + Build.MODEL + " / " + Build.PRODUCT +
                 "\nApp Version: " + appVersionNumber +
                 "\nApp Session Count: " + prefs.numberOfAppLaunches +
                 "\n-------------------------------" +
                 "\n"
    }

    // Returns the newest log file, or a new numbered one when none exists, it is full, or a new session started
    private fun getLogFile(folderName: String, fileName: String?): File {
        // The folder is created on demand, so a deleted folder is rebuilt on the next write.
        val folder = File(folderName)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        val newFile: File
        val existingLogFiles = folder.list()
        if (existingLogFiles == null || existingLogFiles.isEmpty()) {
            newFile = File(folder, "${fileName}_0.log")
            shouldCreateNewLogFile = false
            didCreateNewLogFile = true
        }else {
            // Sorts by the numeric suffix rather than alphabetically, so "_10" comes after "_9".
            val sortedList = existingLogFiles
                .filter { it.endsWith(".log") }
                .sortedBy { extractIntFromLogFileName(it) }

            if (sortedList.isEmpty()) {
                newFile = File(folder, "${fileName}_0.log")
                shouldCreateNewLogFile = false
                didCreateNewLogFile = true
            } else if (File(folder, sortedList.last()).length() >= maxFileSize || shouldCreateNewLogFile) {
                val lastFile =  sortedList.last()
                val nextFileNumber = extractIntFromLogFileName(lastFile) + 1
                newFile = File(folder, "${fileName}_$nextFileNumber.log")
                shouldCreateNewLogFile = false
                didCreateNewLogFile = true
            } else {

                // Otherwise writing continues in the newest existing file.
                newFile = File(folder, sortedList.last())
            }
        }
        return newFile
    }

    /**
     * "x_3.log" becomes "x_3", then its last underscore part "3", then 3. A suffix that is not an
     * integer makes toInt throw.
     */
    private fun extractIntFromLogFileName(fileName: String): Int {
        fileName.removeSuffix(".log")
            .split("_")
            .last()
            .let { return it.toInt()
        }
    }

    companion object {
        private fun getDefaultLooper(): Looper {
            // This thread is started for each handler and gives it its own serial background
            // looper.
            val thread = HandlerThread("AndroidFileLogger")
            thread.start()
            return thread.looper
        }
    }
}
