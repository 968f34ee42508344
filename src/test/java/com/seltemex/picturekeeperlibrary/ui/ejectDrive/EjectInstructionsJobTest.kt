/*
 * Checks the eject banner on the backup-complete screen after a real backup has run. backUp runs
 * the whole journey for each test: two photos on the phone, sign in, connect the drive, start the
 * backup, answer the permissions, then proceed. It returns the activity showing the completion
 * screen. The two tests differ only in whether the package manager can resolve a launcher activity
 * for the My Files app, and that decides which eject screen the banner opens.
 */
package com.seltemex.picturekeeperlibrary.ui.ejectDrive

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.provider.MediaStore
import android.provider.Settings
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.start.UsbDriveSession
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.nextStartedIntent
import com.seltemex.picturekeeperlibrary.start.UserJourney.topFragment
import com.seltemex.picturekeeperlibrary.start.UserJourney.waitUntil
import com.seltemex.picturekeeperlibrary.ui.backup.BackupCompleteFragment
import com.seltemex.picturekeeperlibrary.ui.backup.SetPhoneDownFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** After a backup, the banner on the completion screen tells how to eject the drive. */
@RunWith(RobolectricTestRunner::class)
class EjectInstructionsJobTest {
    @get:Rule
    val session = UsbDriveSession()

    private fun backUp(): MainActivity {
        // Two images of 3000 and 4000 bytes in DCIM/Camera give the backup something to copy.
        session.phone.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/", "IMG_1.jpg", ByteArray(3000))
        session.phone.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/", "IMG_2.jpg", ByteArray(4000))
        val main = session.signIn()
        session.connectDrive(main)
        main.click(R.id.buttonStartBackup)
        // The permission answers come after the start button, which is what asks for them.
        session.answerPermissions(main)
        // The longer limits cover the permission handling here and the copy in the next wait.
        waitUntil(30_000) { topFragment(main) is SetPhoneDownFragment }
        main.click(R.id.buttonProceedToNextStep)
        waitUntil(60_000) { topFragment(main) is BackupCompleteFragment }
        return main
    }

    @Test
    fun theBannerShowsTheStorageSettingsWayAndTheNotificationWay() {
        val main = backUp()
        main.click(R.id.constraintLayoutEjectBanner)
        waitUntil { topFragment(main) is EjectFromStorageSettingsFragment }
        // Drains the intent started earlier so that the next read returns only the one started by
        // the proceed button.
        nextStartedIntent()
        main.click(R.id.button_proceed)
        // On this path the proceed button opens the internal storage settings.
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, nextStartedIntent()!!.action)
        main.click(R.id.button_another_way_to_eject)
        waitUntil { topFragment(main) is EjectFromNotificationInstructionsFragment }
        main.click(R.id.buttonBack)
        waitUntil { topFragment(main) is EjectFromStorageSettingsFragment }
        main.click(R.id.buttonBack)
        waitUntil { topFragment(main) is BackupCompleteFragment }
    }

    @Test
    fun aPhoneWithTheMyFilesAppIsShownThatWay() {
        val myFiles = ComponentName("com.sec.android.app.myfiles", "com.sec.android.app.myfiles.MainActivity")
        // A MAIN/LAUNCHER filter makes the My Files activity resolvable, which switches the banner
        // to the My Files screen.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(myFiles)
            addIntentFilterForActivity(myFiles, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        val main = backUp()
        main.click(R.id.constraintLayoutEjectBanner)
        waitUntil { topFragment(main) is EjectFromSamsungMyFilesAppFragment }
        nextStartedIntent()
        main.click(R.id.button_proceed)
        val opened = nextStartedIntent()!!
        // The opening intent may name the app by component or only by package, so either one is
        // accepted.
        assertEquals(myFiles.packageName, opened.component?.packageName ?: opened.`package`)
        main.click(R.id.button_another_way_to_eject)
        waitUntil { topFragment(main) is EjectFromNotificationInstructionsFragment }
    }
}
