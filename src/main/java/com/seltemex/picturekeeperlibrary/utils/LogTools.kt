/*
 * Keeps diagnostic logs as files in a PKLog folder at the root of external storage, and sends each
 * message to both logcat and the Logger library. getLogFiles reads that folder from disk, newest
 * first, on every call. cleanupLogFiles uses the list to delete the oldest files.
 * getLogFilesCompressed uses it to pack the newest few into one zip in the same folder. No state
 * is kept between calls apart from the files themselves.
 */
package com.seltemex.picturekeeperlibrary.utils

import android.os.Environment
import android.util.Log
import com.orhanobut.logger.Logger
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class LogTools {

    companion object {
        /**
         * Serves both as the input stream's buffer size and as the chunk size of the copy loop in
         * zip.
         */
        private const val BUFFER_SIZE = 2048
        private const val EMAIL_LOG_ZIP_FILE_NAME: String = "pkc_android_log.zip"
        private const val MAX_NUMBER_LOGGING_SESSION = 5
        private const val LOGGING_DIRECTORY = "PKLog"

        /**
         * Logs to logcat at error level and to Logger at info level, joined by a comma, so tag
         * "Net" and message "timeout" become "Net,timeout".
         */
        fun logMessage(tag: String, message: String) {
            Log.e(tag, message)

            Logger.i("$tag,$message")
        }

        fun cleanupLogFiles() {
            val logFiles = getLogFiles()
            // With the limit at 5, the loop runs while four or more files remain, so at most three
            // survive; from seven files the four oldest go. Every file in the folder counts, the
            // zip included.
            while (logFiles.size >= MAX_NUMBER_LOGGING_SESSION - 1) {
                logFiles.last().delete()
                logFiles.removeAt(logFiles.lastIndex)
            }
        }

        // Files of the logging directory, newest first
        private fun getLogFiles(): ArrayList<File> {
            val fileList: ArrayList<File> = ArrayList<File>()
            // listFiles returns null when the folder cannot be listed, and the list then stays
            // empty.
            if (getLoggingDirectory().listFiles() != null) {
                getLoggingDirectory().listFiles()
                    .forEach { fileList.add(it) }
            }
            if(fileList.size > 1) {
                fileList.sortBy { it.lastModified() }
            }
            // Sorting leaves the oldest first, so reversing puts the newest first.
            fileList.reverse()
            return fileList
        }

        fun getLoggingDirectory() : File {
            val sdCard: File = Environment.getExternalStorageDirectory()

            //create a folder for log files
            val dirPath: String = sdCard.absolutePath + File.separator + LOGGING_DIRECTORY
            val dir = File(dirPath)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            return dir;
        }

        fun getLogFilesCompressed(): File? {
            val logFiles = getLogFiles()
            synchronized(logFiles) {
                // Keeps the five newest; older files are only left out of the zip, not deleted.
                while (logFiles.size > MAX_NUMBER_LOGGING_SESSION) {
                    logFiles.removeAt(logFiles.lastIndex)
                }
                if (logFiles.size == 0) {
                    return null
                }
                val paths: ArrayList<String> = ArrayList()
                for (file in logFiles) {
                    // Skips an earlier zip so it is not packed into itself, though it can still
                    // fill one of the five slots.
                    if (file.name != EMAIL_LOG_ZIP_FILE_NAME) paths.add(file.path)
                }

                // FileOutputStream truncates, so each call overwrites the previous zip.
                val zippedLogFiles = File(getLoggingDirectory(), EMAIL_LOG_ZIP_FILE_NAME)
                zip(paths, zippedLogFiles.absolutePath)

                return zippedLogFiles
            }
        }

        private fun zip(fileList: ArrayList<String>, zipFile: String) {
            val dest = ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile)))
            try {
                val data = ByteArray(BUFFER_SIZE)
                for (f in fileList) {
                    val fi = FileInputStream(f)
                    val origin = BufferedInputStream(fi, BUFFER_SIZE)
                    try {
                        // Stores each file under its bare name, so ".../PKLog/log_1.txt" becomes
                        // "log_1.txt".
                        val path = f.substring(f.lastIndexOf("/") + 1)
                        val entry = ZipEntry(path)
                        dest.putNextEntry(entry)
                        var count: Int
                        // Reads up to 2048 bytes at a time and writes exactly the count read,
                        // until read returns -1 at end of file.
                        count = origin.read(data, 0, BUFFER_SIZE)
                        while (count != -1) {
                            dest.write(data, 0, count)
                            count = origin.read(data, 0, BUFFER_SIZE)
                        }
                    } finally {
                        origin.close()
                    }
                }
            } catch (e: Exception) {
                // An exception stops further entries, but the partial zip is still closed and
                // returned by getLogFilesCompressed.
                e.printStackTrace()
            } finally {
                dest.close()
            }
        }

    }
}
