/*
 * Checks when a saved sign-in survives a restart. The setup signs in through onboarding against a
 * BackendStandIn and finishes the activity, so each test starts from a signed-in install. Each
 * test then changes the backend by renaming, removing or stopping, or sets a backup in progress,
 * and launches the app again. The teardown resets the backup data, App.isManualBackup and the
 * install, because these outlive a test.
 */
package com.seltemex.picturekeeperlibrary.ui.mainActivity

import com.seltemex.picturekeeperlibrary.start.Launcher
import com.seltemex.picturekeeperlibrary.start.UserJourney.shownDialog
import com.seltemex.picturekeeperlibrary.start.UserJourney.signInAndChooseProduct
import com.seltemex.picturekeeperlibrary.start.UserJourney.waitUntil
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.onboarding.IntroActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.standins.BackendStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Staying signed in across starts, and the server's say over it (MainActivity.authenticateUserAndSignOutIfNeeded). */
@RunWith(RobolectricTestRunner::class)
class SignInCheckTest {
    private lateinit var backend: BackendStandIn

    @Before
    fun signIn() {
        Launcher.freshInstall()
        backend = BackendStandIn().start()
        backend.addUser("user@example.com", "secret1")
        signInAndChooseProduct("user@example.com", "secret1").finish()
    }

    @After
    fun stopBackend() {
        backend.stop()
        BackupData.instance.resetBackupData()
        App.isManualBackup = false
        Launcher.freshInstall()
    }

    /** Starts the app again and gives the server's answer time to arrive. */
    private fun restart(): MainActivity {
        val main = Launcher.launch() as MainActivity
        // The wait is for a sign-out. When the user stays signed in, the condition never holds, so
        // the wait times out and runCatching absorbs that; the 3 seconds are the time given for
        // the server's answer.
        runCatching { waitUntil(3_000) { !prefs.isUserLoggedIn } }
        return main
    }

    @Test
    fun staysSignedInAcrossARestartUntilTheServerNoLongerKnowsTheToken() {
        // The new name reaching prefs after launch shows that the app fetched the user from the
        // server again.
        backend.users.getValue("user@example.com").first_name = "Renamed"
        val main = Launcher.launch() as MainActivity
        waitUntil { prefs.user.first_name == "Renamed" }
        // This product's app id is not the retired module's, so no notice shows.
        assertNull(shownDialog())
        assertFalse(App.hasPkProSsdModuleUserAlertBeenShown)
        main.finish()

        // With the user removed, the token is unknown, so the next start clears the token, signs
        // out and ends on the intro screen.
        backend.users.remove("user@example.com")
        val next = Launcher.launch()
        waitUntil { !prefs.isUserLoggedIn }
        assertEquals("", prefs.userToken)
        assertTrue(Launcher.follow(next) is IntroActivity)
    }

    @Test
    fun unreachableServerKeepsTheUserSignedIn() {
        // With the backend stopped, the check gets no answer and the sign-in stays.
        backend.stop()
        val main = restart()
        assertTrue(prefs.isUserLoggedIn)
        assertTrue(Launcher.follow(main) is MainActivity)
    }

    @Test
    fun unknownTokenDuringABackupKeepsTheUserSignedIn() {
        backend.users.remove("user@example.com")
        // A backup in progress keeps the user signed in even though the token is no longer known.
        BackupData.instance.backupStatus = BackupData.BackupStatus.IN_PROGRESS
        val main = restart()
        assertTrue(prefs.isUserLoggedIn)
        assertTrue(Launcher.follow(main) is MainActivity)
    }
}
