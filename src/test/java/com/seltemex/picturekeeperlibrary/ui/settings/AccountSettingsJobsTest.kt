/*
 * Checks the account jobs behind Settings against a BackendStandIn started before each test with
 * one user. Each test signs in and reaches Settings through settings, moves between screens with
 * open, which waits for the expected fragment, and answers dialogs with dialogButton. Server
 * effects are read from the backend's users, tokens, support requests and uploaded logs, and local
 * effects from prefs. The @After step stops the backend, clears App.isManualBackup and resets the
 * install, so one test's state does not carry into the next.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import android.app.AlertDialog.BUTTON_NEGATIVE
import android.app.AlertDialog.BUTTON_POSITIVE
import android.content.Intent
import android.view.View
import android.os.Environment
import android.widget.CompoundButton
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.start.Launcher
import com.seltemex.picturekeeperlibrary.start.UserJourney.barText
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.installBrowser
import com.seltemex.picturekeeperlibrary.start.UserJourney.nextStartedIntent
import com.seltemex.picturekeeperlibrary.start.UserJourney.shownDialog
import com.seltemex.picturekeeperlibrary.start.UserJourney.signInAndChooseProduct
import com.seltemex.picturekeeperlibrary.start.UserJourney.tap
import com.seltemex.picturekeeperlibrary.start.UserJourney.texts
import com.seltemex.picturekeeperlibrary.start.UserJourney.topFragment
import com.seltemex.picturekeeperlibrary.start.UserJourney.type
import com.seltemex.picturekeeperlibrary.start.UserJourney.view
import com.seltemex.picturekeeperlibrary.start.UserJourney.waitUntil
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.backup.manualBackup.ManualBackupHomeFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.onboarding.DatePickerBottomSheetFragment
import com.seltemex.picturekeeperlibrary.ui.onboarding.IntroActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs
import com.seltemex.standins.BackendStandIn
import java.io.ByteArrayInputStream
import java.util.zip.ZipInputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** The account jobs behind Settings, from the launcher and signed in through the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountSettingsJobsTest {
    /**
     * Assigned in startBackend before every test and stopped in stopBackend after it.
     */
    private lateinit var backend: BackendStandIn

    @Before
    fun startBackend() {
        // Resets the install before the backend starts, so sign-in sees no state from an earlier
        // test.
        Launcher.freshInstall()
        // The phone's shared storage, where the app keeps its logs, is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        backend = BackendStandIn().start()
        // This is the account settings signs in with by default. Its first and last names are what
        // the support form later prefills.
        backend.addUser("user@example.com", "secret1", "Grace", "Hopper")
    }

    @After
    fun stopBackend() {
        backend.stop()
        // App.isManualBackup lives on App, not on an activity, so it is cleared here to keep any
        // test from starting in manual mode.
        App.isManualBackup = false
        Launcher.freshInstall()
    }

    /**
     * The defaults match the user added in startBackend. Any other account must be added to the
     * backend before it is passed here.
     */
    private fun settings(email: String = "user@example.com", password: String = "secret1"): MainActivity {
        val main = signInAndChooseProduct(email, password)
        main.findViewById<View>(R.id.navigation_settings).tap()
        waitUntil { topFragment(main) is SettingsFragment }
        return main
    }

    /**
     * Taking the fragment's Class lets one helper check any screen with isInstance. The wait is
     * needed because the new fragment appears only after its transaction runs.
     */
    private fun MainActivity.open(rowId: Int, screen: Class<*>) {
        click(rowId)
        waitUntil { screen.isInstance(topFragment(this)) }
    }

    /**
     * The BUTTON_ constants come from android.app.AlertDialog, which inherits them from
     * DialogInterface, so they also index the appcompat dialog's buttons. The cast fails if the
     * latest dialog is not an appcompat AlertDialog.
     */
    private fun dialogButton(which: Int) = (shownDialog() as AlertDialog).getButton(which).tap()

    @Test
    fun productIsChangedFromSettings() {
        val main = settings()
        main.open(R.id.linearLayoutProductSelector, ProductSelectorFragment::class.java)
        // The saved choice shows; leaving with Back changes nothing.
        assertEquals(View.VISIBLE, main.view<View>(R.id.button_confirm_selection).visibility)
        main.click(R.id.constraintLayout_bottom_selection)
        main.click(R.id.buttonBack)
        waitUntil { topFragment(main) is SettingsFragment }
        assertEquals(Prefs.UserSelectedProduct.PKC, prefs.userSelectedProduct)

        main.open(R.id.linearLayoutProductSelector, ProductSelectorFragment::class.java)
        main.click(R.id.constraintLayout_bottom_selection)
        // Confirming the bottom card saves PK_PRO_SSD, turns on manual backups and recreates the
        // main activity. Later checks therefore use the instance Launcher.current reports, not
        // main.
        main.click(R.id.button_confirm_selection)
        val recreated = Launcher.current(main) as MainActivity
        assertEquals(Prefs.UserSelectedProduct.PK_PRO_SSD, prefs.userSelectedProduct)
        assertTrue(prefs.performBackupsManually)
        waitUntil { topFragment(recreated) is ManualBackupHomeFragment }
    }

    @Test
    fun signOutFromSettingsAfterConfirming() {
        val main = settings()
        // Kept before signing out so the server can be checked to have forgotten this exact token.
        val token = prefs.userToken
        main.open(R.id.linearLayoutAccount, ManageAccountFragment::class.java)
        main.click(R.id.buttonSignOut)
        // The negative answer cancels, so the user stays signed in and the button can be pressed
        // again.
        dialogButton(BUTTON_NEGATIVE)
        assertTrue(prefs.isUserLoggedIn)

        main.click(R.id.buttonSignOut)
        dialogButton(BUTTON_POSITIVE)
        // Sign-out reaches the server asynchronously, so the test waits until the token no longer
        // resolves to a user before checking prefs and the intro screen.
        waitUntil { backend.userForToken(token) == null }
        assertFalse(prefs.isUserLoggedIn)
        assertTrue(Launcher.follow(main) is IntroActivity)
    }

    @Test
    fun nameAndBirthdayAreChangedOnTheServer() {
        val main = settings()
        main.open(R.id.linearLayoutAccount, ManageAccountFragment::class.java)
        assertEquals("user@example.com", main.view<TextView>(R.id.textViewEmail).text.toString())
        // Two spaces count as no name, so the save is refused with a dialog whose text before the
        // first colon is "Full name not entered".
        main.type(R.id.editTextFirstName, "  ")
        main.click(R.id.buttonSaveChanges)
        assertEquals("Full name not entered", shownDialog()!!.texts().substringBefore(":"))
        shownDialog()!!.dismiss()

        main.type(R.id.editTextFirstName, "Amazing Grace")
        main.click(R.id.textViewBirthday)
        val account = topFragment(main)!!
        // The date sheet is a child fragment of the account screen, found by its tag on that
        // fragment's child manager.
        val picker = account.childFragmentManager.findFragmentByTag("date_picker_fragment") as DatePickerBottomSheetFragment
        // The value 11 is saved as month 12, so the picker counts months from zero. The stored
        // birthday comes out as 1900-12-01.
        picker.requireView().findViewById<NumberPicker>(R.id.monthPicker).value = 11
        picker.requireView().findViewById<View>(R.id.buttonConfirmBirthday).tap()
        main.click(R.id.buttonSaveChanges)
        waitUntil { topFragment(main) is SettingsFragment }
        // A successful save returns to Settings. The new name must then show on the server, in the
        // cached user in prefs and in the success toast.
        val user = backend.users.getValue("user@example.com")
        assertEquals("Amazing Grace", user.first_name)
        assertEquals("1900-12-01", user.birthday)
        assertEquals("Amazing Grace", prefs.user.first_name)
        assertEquals(main.getString(R.string.account_update_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun accountIsDeletedOnTheServerAndTheUserSignedOut() {
        val main = settings()
        main.open(R.id.linearLayoutAccount, ManageAccountFragment::class.java)
        val token = prefs.userToken
        // The server no longer knows the session: its refusal shows and the user stays.
        val account = backend.users.remove("user@example.com")!!
        main.click(R.id.textRequestAccountDeletion)
        dialogButton(BUTTON_POSITIVE)
        waitUntil { barText(main) != null }
        assertEquals("Please try again. There was an error sending your request: Unauthorized", barText(main))
        assertTrue(prefs.isUserLoggedIn)

        // Putting the same user back makes the token valid again. The second attempt then deletes
        // the account, drops the token and sends the app to the intro screen.
        backend.users[account.email] = account
        main.click(R.id.textRequestAccountDeletion)
        dialogButton(BUTTON_POSITIVE)
        waitUntil { !prefs.isUserLoggedIn }
        assertFalse(backend.users.containsKey("user@example.com"))
        assertNull(backend.userForToken(token))
        assertTrue(Launcher.follow(main) is IntroActivity)
    }

    @Test
    fun emailSupportUploadsTheLogZipWithTheRequest() {
        val main = settings()
        main.open(R.id.linearLayoutHelp, HelpFragment::class.java)
        main.open(R.id.cardViewEmailSupport, ContactSupportFragment::class.java)
        // Prefilled from the signed-in account's first and last names.
        assertEquals("Grace Hopper", main.view<TextView>(R.id.editTextName).text.toString())
        main.type(R.id.editTextDescription, "The backup stops at 40%")
        main.click(R.id.buttonSubmit)
        // A description alone is not enough: without a phone number the submit is refused.
        assertEquals("Valid phone number not entered", shownDialog()!!.texts().substringBefore(":"))
        shownDialog()!!.dismiss()

        main.type(R.id.editTextPhoneNumber, "(555) 123-4567")
        main.click(R.id.buttonSubmit)
        waitUntil { shownDialog()?.texts()?.startsWith("Support request received") == true }
        val request = backend.customerLogRequests.single()
        assertEquals("The backup stops at 40%", request.get("user_msg").asString)
        // The formatted number reaches the server as digits only, 5551234567, read as a long.
        assertEquals(5551234567, request.get("user_phone").asLong)
        assertEquals("user@example.com", request.get("user_email").asString)
        // The request carries a url whose path is the key under which the backend holds the
        // uploaded zip. The zip must contain at least one entry, and every entry must be a .log
        // file.
        val zip = backend.uploadedLogs.getValue(java.net.URI(request.get("url").asString).path)
        val entries = ZipInputStream(ByteArrayInputStream(zip)).use { generateSequence { it.nextEntry?.name }.toList() }
        assertTrue(entries.toString(), entries.isNotEmpty() && entries.all { it.endsWith(".log") })
        // A positive timestamp shows the request was recorded locally.
        assertTrue(prefs.lastSupportRequestTimestamp > 0)
    }

    @Test
    fun emailSupportWithoutAConnectionSaysSo() {
        val main = settings()
        main.open(R.id.linearLayoutHelp, HelpFragment::class.java)
        main.open(R.id.cardViewEmailSupport, ContactSupportFragment::class.java)
        main.type(R.id.editTextDescription, "The backup stops at 40%")
        main.type(R.id.editTextPhoneNumber, "(555) 123-4567")
        // Stopping the backend after the form is valid makes the submit fail on the network, which
        // shows as this bar message.
        backend.stop()
        main.click(R.id.buttonSubmit)
        waitUntil { barText(main) != null }
        assertEquals("Something went wrong. Please try again or contact us via phone.", barText(main))
    }

    @Test
    fun callSupportDialsAfterUploadingTheDailyLog() {
        val main = settings()
        main.open(R.id.linearLayoutHelp, HelpFragment::class.java)
        main.open(R.id.cardViewCallSupport, ContactSupportFragment::class.java)
        assertEquals("Call Now", main.view<TextView>(R.id.buttonSubmit).text.toString())
        main.click(R.id.buttonSubmit)
        var dial: Intent? = null
        // The intent is captured inside the condition, so the intent checked is the one that ended
        // the wait.
        waitUntil { nextStartedIntent()?.also { dial = it } != null }
        assertEquals(Intent.ACTION_DIAL, dial!!.action)
        // The first call goes out with exactly one log upload and one support request carrying the
        // account's email.
        assertEquals(1, backend.uploadedLogs.size)
        assertEquals("user@example.com", backend.customerLogRequests.single().get("user_email").asString)

        // A second call on the same day dials without another log.
        main.click(R.id.buttonSubmit)
        waitUntil { nextStartedIntent()?.also { dial = it } != null }
        assertEquals(Intent.ACTION_DIAL, dial!!.action)
        // The request count stays at one after the second tap.
        assertEquals(1, backend.customerLogRequests.size)
    }

    @Test
    fun helpAndShopLinksOpenTheBrowser() {
        val main = settings()
        // For this ordinary account the developer console row is hidden.
        assertEquals(View.GONE, main.view<View>(R.id.linearLayoutDevConsole).visibility)
        // Without a browser on the phone the app says so.
        main.click(R.id.linearLayoutBuyDrive)
        // With no browser installed the app shows a toast and starts nothing, so nextStartedIntent
        // is null.
        assertEquals("No web browser is installed on your device", ShadowToast.getTextOfLatestToast())
        assertNull(nextStartedIntent())

        installBrowser()
        main.click(R.id.linearLayoutBuyDrive)
        // Each link's intent carries the URL from its string resource as its data.
        assertEquals(main.getString(R.string.url_additional_drive_special_offers), nextStartedIntent()!!.dataString)
        main.open(R.id.linearLayoutHelp, HelpFragment::class.java)
        main.click(R.id.textViewCommonQuestion3)
        assertEquals(main.getString(R.string.common_questions_url_3), nextStartedIntent()!!.dataString)
        main.click(R.id.textViewCommonQuestionsFindMoreAnswers)
        assertEquals(main.getString(R.string.common_questions_find_more_answers), nextStartedIntent()!!.dataString)
    }

    @Test
    fun developerConsoleOpensForTheTestAccount() {
        // A second account with the test-user address, under which the developer console row can
        // be opened.
        backend.addUser("test-user@example.com", "secret1")
        val main = settings("test-user@example.com")
        main.open(R.id.linearLayoutDevConsole, DevConsoleFragment::class.java)
        // The test account hides the prompts unless told otherwise.
        val hidePrompts = main.view<CompoundButton>(R.id.switchHideTooltipsBirthdayReviewPrompts)
        assertTrue(hidePrompts.isChecked)
        // Tapping the switch clears hideNaggingPrompts at once, with no separate save step.
        hidePrompts.tap()
        assertFalse(prefs.hideNaggingPrompts)
        // A factory reset needs a drive; in manual mode the console refuses it.
        main.click(R.id.buttonFactoryResetNow)
        assertEquals("Can't perform reset while in Manual backup mode", ShadowToast.getTextOfLatestToast())
    }
}
