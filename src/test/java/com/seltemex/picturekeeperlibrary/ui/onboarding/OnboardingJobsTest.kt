/*
 * Walks the onboarding screens from a fresh install against BackendStandIn: the agreement, account
 * creation with the birthday picker, sign-in with a wrong password, and the product choice. Each
 * test starts with freshInstall and a running backend. Each test ends by stopping the backend and
 * resetting the install and App.isManualBackup, because prefs and flags outlive a test. Users are
 * added to the backend before the screens that look them up. Results are checked both in prefs and
 * in the backend's user records.
 */
package com.seltemex.picturekeeperlibrary.ui.onboarding

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.start.Launcher
import com.seltemex.picturekeeperlibrary.start.UserJourney.barText
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.installBrowser
import com.seltemex.picturekeeperlibrary.start.UserJourney.nextStartedIntent
import com.seltemex.picturekeeperlibrary.start.UserJourney.reachable
import com.seltemex.picturekeeperlibrary.start.UserJourney.shownDialog
import com.seltemex.picturekeeperlibrary.start.UserJourney.signIn
import com.seltemex.picturekeeperlibrary.start.UserJourney.tap
import com.seltemex.picturekeeperlibrary.start.UserJourney.texts
import com.seltemex.picturekeeperlibrary.start.UserJourney.topFragment
import com.seltemex.picturekeeperlibrary.start.UserJourney.type
import com.seltemex.picturekeeperlibrary.start.UserJourney.view
import com.seltemex.picturekeeperlibrary.start.UserJourney.waitUntil
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.backup.manualBackup.ManualBackupHomeFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.settings.ProductSelectorFragment
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs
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

/** The onboarding jobs from the launcher: agreement, create an account, sign in, choose the product. */
@RunWith(RobolectricTestRunner::class)
class OnboardingJobsTest {
    private lateinit var backend: BackendStandIn

    @Before
    fun startBackend() {
        Launcher.freshInstall()
        backend = BackendStandIn().start()
    }

    @After
    fun stopBackend() {
        backend.stop()
        App.isManualBackup = false
        Launcher.freshInstall()
    }

    @Test
    fun agreementGatesTheAppUntilAcceptedAndLinksItsTerms() {
        // A browser is installed so the terms link has an app that can open its URL.
        installBrowser()
        val agreement = Launcher.launch() as AgreementActivity
        // The terms link is a ClickableSpan inside the agreement text, and clicking the first span
        // starts an intent carrying the terms URL.
        val text = agreement.view<TextView>(R.id.textViewAgreement).reachable().text as Spanned
        text.getSpans(0, text.length, ClickableSpan::class.java).first().onClick(agreement.view(R.id.textViewAgreement))
        assertEquals(agreement.getString(R.string.url_terms_of_service), nextStartedIntent()!!.dataString)

        // Leaving without accepting: the next start shows the agreement again.
        agreement.onBackPressed()
        // Leaving with back finishes the activity and leaves the acceptance flag false.
        assertTrue(agreement.isFinishing)
        assertFalse(prefs.prominentAgreementAccepted)
        assertTrue(Launcher.launch() is AgreementActivity)
    }

    @Test
    fun createAccountWithBirthdayThenChooseProduct() {
        // This user already owns the e-mail the form tries first, so the first sign-up is refused.
        backend.addUser("taken@example.com", "secret1")
        // Agreeing leads on to IntroActivity, which follow returns.
        val intro = Launcher.follow(Launcher.launch().also { it.click(R.id.buttonAgreeAndContinue) }) as IntroActivity
        intro.click(R.id.buttonCreateAccount)
        val form = topFragment(intro) as CreateAccountFragment
        intro.type(R.id.editTextFirstName, "Ada")
        intro.type(R.id.editTextLastName, "Lovelace")
        intro.type(R.id.editTextEmail, "taken@example.com")
        intro.type(R.id.editTextPassword, "secret12")
        intro.type(R.id.editTextConfirmPassword, "secret12")

        // No birthday yet: the form says so and sends nothing.
        intro.click(R.id.buttonSignUp)
        // The dialog text starts with the name of the missing field before a colon, and only that
        // part is compared.
        assertEquals("No birthday month entered", shownDialog()!!.texts().substringBefore(":"))
        shownDialog()!!.dismiss()

        intro.click(R.id.textViewBirthday)
        val picker = form.childFragmentManager.findFragmentByTag("date_picker_fragment") as DatePickerBottomSheetFragment
        // The picker counts months from 0, so the value 6 shows as July and is stored as
        // 1900-07-01.
        picker.requireView().findViewById<NumberPicker>(R.id.monthPicker).value = 6
        picker.requireView().findViewById<View>(R.id.buttonConfirmBirthday).tap()
        assertEquals("July", intro.view<TextView>(R.id.textViewBirthday).text.toString())

        // The e-mail is taken: the server's answer shows and the user stays on the form.
        intro.click(R.id.buttonSignUp)
        // barText stays null until the server's refusal appears in a bar.
        waitUntil { barText(intro) != null }
        assertEquals("Failed to create account An account with this email address already exists", barText(intro))
        assertTrue(topFragment(intro) is CreateAccountFragment)

        // Only the e-mail changes; the other fields and the chosen month stay filled.
        intro.type(R.id.editTextEmail, "ada@example.com")
        intro.click(R.id.buttonSignUp)
        waitUntil { topFragment(intro) is ProductSelectorFragment }
        val account = backend.users.getValue("ada@example.com")
        // The server receives the month as a date with year 1900 and day 1.
        assertEquals("1900-07-01", account.birthday)
        assertEquals("Ada", account.first_name)
        assertEquals(account.email, prefs.user.email)
        // Creating the account stores a token the server knows, but the user counts as logged in
        // only after a product is chosen.
        assertEquals(account, backend.userForToken(prefs.userToken))
        assertFalse(prefs.isUserLoggedIn)
    }

    @Test
    fun signInShowsTheServersAnswerToAWrongPasswordAndForgotPasswordOpensTheBrowser() {
        installBrowser()
        backend.addUser("user@example.com", "secret1")
        val intro = signIn("user@example.com", "wrong-password")
        waitUntil { barText(intro) != null }
        // The expected text keeps the server's answer as it is given, including the double space.
        assertEquals("Failed to sign in:  incorrect password", barText(intro))
        // A failed sign-in stores no token.
        assertEquals("", prefs.userToken)

        intro.click(R.id.buttonForgotPassword)
        val browser = nextStartedIntent()!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(intro.getString(R.string.url_forgot_password), browser.dataString)

        // Correcting the password on the same form and signing in again reaches the product
        // screen.
        intro.type(R.id.editTextPassword, "secret1")
        intro.click(R.id.buttonSignIn)
        waitUntil { topFragment(intro) is ProductSelectorFragment }
        assertEquals("user@example.com", backend.userForToken(prefs.userToken)!!.email)
    }

    @Test
    fun productIsChosenDuringOnboardingBeforeTheMainScreen() {
        backend.addUser("user@example.com", "secret1")
        val intro = signIn("user@example.com", "secret1")
        waitUntil { topFragment(intro) is ProductSelectorFragment }

        // Nothing chosen yet: no confirm button, and back does not leave the screen.
        assertEquals(View.GONE, intro.view<View>(R.id.button_confirm_selection).visibility)
        intro.onBackPressed()
        assertTrue(topFragment(intro) is ProductSelectorFragment)
        assertFalse(prefs.isUserLoggedIn)

        // This card selects PK_PRO_SSD, which turns on manual backups and opens the manual backup
        // home.
        intro.click(R.id.constraintLayout_bottom_selection)
        intro.click(R.id.button_confirm_selection)
        val main = Launcher.follow(intro) as MainActivity
        assertEquals(Prefs.UserSelectedProduct.PK_PRO_SSD, prefs.userSelectedProduct)
        assertTrue(prefs.isUserLoggedIn)
        assertTrue(prefs.performBackupsManually)
        waitUntil { topFragment(main) is ManualBackupHomeFragment }
        // No dialog shows on this product's first main screen.
        assertNull(shownDialog())
    }
}
