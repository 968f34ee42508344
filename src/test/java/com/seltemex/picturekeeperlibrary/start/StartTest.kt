/*
 * Follows a fresh launch: the first activity must be AgreementActivity. Tapping agree records
 * acceptance in prefs and finishes that activity. Following the activity it started then lands on
 * IntroActivity with IntroFragment on top.
 */
package com.seltemex.picturekeeperlibrary.start

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.start.UserJourney.tap
import com.seltemex.picturekeeperlibrary.ui.onboarding.AgreementActivity
import com.seltemex.picturekeeperlibrary.ui.onboarding.IntroActivity
import com.seltemex.picturekeeperlibrary.ui.onboarding.IntroFragment
import com.seltemex.picturekeeperlibrary.ui.prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The launcher's start: a fresh install shows the agreement first, then the sign-in choices. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun firstRunShowsAgreementThenSignInChoices() {
        val agreement = Launcher.launch()
        assertTrue(agreement is AgreementActivity)

        agreement.findViewById<android.view.View>(R.id.buttonAgreeAndContinue).tap()
        // Checked right after the tap, since tap idles the main looper and the click's posted work
        // has already run.
        assertTrue(prefs.prominentAgreementAccepted)
        assertTrue(agreement.isFinishing)

        // follow builds the activity the agreement started while finishing.
        val intro = Launcher.follow(agreement) as IntroActivity
        assertEquals(IntroFragment::class.java, intro.supportFragmentManager.fragments.last().javaClass)
    }
}
