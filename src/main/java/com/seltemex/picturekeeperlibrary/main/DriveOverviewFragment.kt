/*
 * Shows how a drive's storage is split between photos, videos and other files, plus how long ago
 * the last backup ran. initUI binds the views after inflation and then calls updateDriveStats.
 * updateDriveStats reads the shared DriveData.instance figures and the stored last-backup time and
 * writes them into those views. The same refresh runs again on onResume and didBecomeVisible, so
 * initUI has to have run before either of them.
 */
package com.seltemex.picturekeeperlibrary.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.github.lzyzsd.circleprogress.ArcProgress
import com.seltemex.picturekeeperlibrary.prefs
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.infrastructure.DriveData
import com.seltemex.picturekeeperlibrary.utils.Tools

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.concurrent.TimeUnit

class DriveOverviewFragment : BaseFragment() {
    private lateinit var progressBar: ProgressBar
    private lateinit var textViewDrivePercentUsed: TextView
    private lateinit var linearLayoutLastBackup: LinearLayout
    private lateinit var textViewLastBackup: TextView
    private lateinit var textViewFilesSaved: TextView
    private lateinit var arcProgressPhotos: ArcProgress
    private lateinit var textViewPhotosPercentage: TextView
    private lateinit var textViewPhotosSize: TextView
    private lateinit var arcProgressVideos: ArcProgress
    private lateinit var textViewVideosPercentage: TextView
    private lateinit var textViewVideosSize: TextView
    private lateinit var arcProgressOther: ArcProgress
    private lateinit var textViewOtherPercentage: TextView
    private lateinit var textViewOtherSize: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_drive_overview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)
    }

    /**
     * Must run before any updateDriveStats call, because every view field is lateinit and reading
     * one that is still unbound throws.
     */
    fun initUI(view: View) {
        linearLayoutLastBackup = view.findViewById(R.id.linearLayoutLastBackup)
        textViewLastBackup = view.findViewById(R.id.textViewLastBackup)
        textViewFilesSaved = view.findViewById(R.id.textViewFilesSaved)
        arcProgressPhotos = view.findViewById(R.id.arcProgressPhotos)
        textViewPhotosPercentage = view.findViewById(R.id.textViewPhotosPercentage)
        textViewPhotosSize = view.findViewById(R.id.textViewPhotosSize)
        arcProgressVideos = view.findViewById(R.id.arcProgressVideos)
        textViewVideosPercentage = view.findViewById(R.id.textViewVideosPercentage)
        textViewVideosSize = view.findViewById(R.id.textViewVideosSize)
        arcProgressOther = view.findViewById(R.id.arcProgressOther)
        textViewOtherPercentage = view.findViewById(R.id.textViewOtherPercentage)
        textViewOtherSize = view.findViewById(R.id.textViewOtherSize)
        progressBar = view.findViewById(R.id.progressBar)
        textViewDrivePercentUsed = view.findViewById(R.id.textViewDrivePercentUsed)
        updateDriveStats()
    }

    fun updateDriveStats() {
        textViewLastBackup.text = this.getLastBackupString()
        // A negative day count means no backup was ever recorded, so the whole last-backup row is
        // hidden instead of showing its text.
        linearLayoutLastBackup.visibility = if (this.getDaysSinceLastBackup() >= 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
        textViewFilesSaved.text = DriveData.instance.filesSaved.toString()

        // Each category is shown as a share of the whole drive. For example, 3 GB of photos on a
        // 64 GB drive gives 4.6875, which the arc draws as 4 because toInt truncates, and which
        // roundOffDecimal labels 4.7%.
        var percent = (DriveData.instance.photoSize.toDouble() / DriveData.instance.driveSize.toDouble()) * 100
        arcProgressPhotos.progress = percent.toInt()
        textViewPhotosPercentage.text =
            "${this.roundOffDecimal(percent)}%"
        textViewPhotosSize.text = Tools.formatSize(DriveData.instance.photoSize)

        percent = (DriveData.instance.videoSize.toDouble() / DriveData.instance.driveSize.toDouble()) * 100
        arcProgressVideos.progress = percent.toInt()
        textViewVideosPercentage.text =
            "${this.roundOffDecimal(percent)}%"
        textViewVideosSize.text = Tools.formatSize(DriveData.instance.videoSize)

        percent = (DriveData.instance.otherSize.toDouble() / DriveData.instance.driveSize.toDouble()) * 100
        arcProgressOther.progress = percent.toInt()
        textViewOtherPercentage.text =
            "${this.roundOffDecimal(percent)}%"
        textViewOtherSize.text = Tools.formatSize(DriveData.instance.otherSize)

        // Round the drive size to the nearest multiple of 16 GB
        val gigabytes = DriveData.instance.driveSize / 1000000000.0
        // This uses decimal gigabytes. For example, 120,000,000,000 bytes gives 120.0 and 7.5
        // blocks, which Math.round takes up to 8, so the label reads 128 GB.
        val blocks = Math.round(gigabytes / 16)
        val adjustedGB = blocks * 16

        textViewDrivePercentUsed.text = "${DriveData.instance.percentUsedSpace}% of ${adjustedGB.toInt()} GB"
        progressBar.progress = DriveData.instance.percentUsedSpace
    }

    /**
     * Counts whole elapsed days by integer division of the millisecond gap by 86,400,000, so a
     * backup 36 hours ago gives 1. A stored time of 0 means no backup and yields -1.
     */
    private fun getDaysSinceLastBackup(): Int {
        val currentDate = System.currentTimeMillis()
        val lastBackupDate: Long = prefs.lastBackupDate
        val daysBetween = TimeUnit.MILLISECONDS.toDays(currentDate - lastBackupDate)

        return if (lastBackupDate == 0L) {
            -1
        } else {
            ((currentDate - lastBackupDate) / 86400000).toInt()
        }
    }

    /**
     * Zero days gives fixed text, one day the singular resource, and any other count the plural
     * resource with the number filled in. A -1 falls into the plural branch, but its row is hidden
     * by then.
     */
    private fun getLastBackupString(): String {
        return if (this.getDaysSinceLastBackup() == 0) {
            "Today"
        } else if (this.getDaysSinceLastBackup() == 1) {
            java.lang.String.format(getString(R.string.drive_overview_last_backup_day), this.getDaysSinceLastBackup())
        } else {
            java.lang.String.format(getString(R.string.drive_overview_last_backup_days), this.getDaysSinceLastBackup())
        }
    }

    /**
     * Refreshing here and in onResume picks up DriveData values that changed since the views were
     * last filled.
     */
    override fun didBecomeVisible() {
        super.didBecomeVisible()
        updateDriveStats()
    }

    override fun onResume() {
        super.onResume()
        updateDriveStats()
    }

    fun roundOffDecimal(number: Double): Double? {
        if (!number.isFinite()) return number
        val df = DecimalFormat("#.#", DecimalFormatSymbols(Locale.US))
        df.roundingMode = RoundingMode.CEILING

        return df.format(number).toDouble()
    }
}
