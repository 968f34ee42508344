/*
 * Holds what the camera, crop and save screens share: the file of the taken picture, the last
 * frame's rotation, and a scans folder in the app's external cache for the crops.
 * removeOverlappingBoundingBoxes thins the camera's detections so each photo appears once.
 */
package com.seltemex.picturekeeperlibrary.ui.camera.scanner.utils

import android.graphics.Bitmap
import android.graphics.RectF
import com.seltemex.picturekeeperlibrary.ui.App
import java.io.File
import org.tensorflow.lite.task.gms.vision.detector.Detection

/** State and files shared by the scan screens (camera, crop, save). */
object ScanTools {
    /** The picture the camera writes; the crop screen reads it. */
    var originalImageFile: File? = null

    /** Degrees the last camera frame must turn clockwise to stand upright. */
    var imageRotation = 0

    /** The folder of the scan screens' files, in the app's external cache; null without one. */
    private val scanDir: File?
        get() = App.appContext.externalCacheDir?.let { File(it, "scans") }

    /**
     * A new File object for a fixed path on each call; the file itself is not created here, and
     * there is none without an external cache.
     */
    fun fetchOriginalScanImageFile(): File? =
        App.appContext.externalCacheDir?.let { File(it, "scan_original.jpg") }

    /** Empties the scan folder (the crops of an earlier scan), leaving it ready for new files. */
    fun reinitializeScanDir() {
        val dir = scanDir ?: return
        // Deleting and remaking the folder empties it of files and subfolders alike.
        dir.deleteRecursively()
        dir.mkdirs()
    }

    /**
     * Writes the bitmap as a JPEG named [fileName] into the scan folder, as it stands: a crop is cut
     * from the picture already turned upright by its EXIF orientation, which is the camera frame's
     * [rotation], so turning it again would lay it on its side.
     */
    fun createCroppedImageFile(bitmap: Bitmap, fileName: String, @Suppress("UNUSED_PARAMETER") rotation: Int): File {
        // Unlike reinitializeScanDir, a missing external cache throws here.
        val dir = scanDir ?: throw IllegalStateException("No cache folder for scans")
        dir.mkdirs()
        val file = File(dir, fileName)
        // Quality 95; a file already of that name is overwritten.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file
    }

    /** Keeps each detection that overlaps no larger one kept before it. */
    fun removeOverlappingBoundingBoxes(detections: List<Detection>): List<Detection> {
        val kept = ArrayList<Detection>()
        // Larger boxes come first and win: with A 100 x 100 overlapping B 50 x 50, and C 10 x 10
        // apart, A and C are kept. RectF.intersects needs a positive overlap, so boxes that only
        // touch are both kept; equal areas keep their input order.
        for (detection in detections.sortedByDescending { it.boundingBox.width() * it.boundingBox.height() }) {
            if (kept.none { RectF.intersects(it.boundingBox, detection.boundingBox) }) {
                kept.add(detection)
            }
        }
        return kept
    }
}
