/*
 * Shows the agreement screen, turns the terms-of-service and privacy-policy phrases inside the
 * agreement text into tappable links, and records acceptance before moving on to the intro flow.
 * onCreate inflates the view binding, then calls setLinksClickable to build the spanned text. Each
 * link's click goes through openURL, which hides the keyboard and then opens the page. Tapping the
 * agree button is the only path forward that this screen sets up.
 */
package com.seltemex.picturekeeperlibrary.ui.onboarding

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.ActivityAgreementBinding
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.openWebPage

class AgreementActivity : BaseActivity() {
    private lateinit var binding: ActivityAgreementBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAgreementBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setLinksClickable()

        binding.buttonAgreeAndContinue.setOnClickListener {
            // The acceptance flag is set before navigating, so it is already in prefs when
            // IntroActivity starts.
            prefs.prominentAgreementAccepted = true
            startActivity(Intent(this, IntroActivity::class.java))
            // finishAffinity closes this activity and every activity beneath it in the task that
            // shares its affinity, so Back from the intro flow cannot return here.
            finishAffinity()
        }

    }

    private fun setLinksClickable() {
        val prominentAgreement = getString(R.string.prominent_agreement)
        val textViewAgreement = SpannableString(getString(R.string.prominent_agreement))
        val termsOfService = getString(R.string.account_terms_of_service)
        val privacyPolicy = getString(R.string.account_privacy_policy)
        // Link positions come from the first occurrence of each phrase inside the agreement
        // string, so both phrases must appear verbatim in it for the spans below to cover them.
        val termsOfServiceStartIndex = prominentAgreement.indexOf(termsOfService)
        val privacyPolicyStartIndex = prominentAgreement.indexOf(privacyPolicy)
        val termsOfServiceClickableSpan = object: ClickableSpan() {
            override fun onClick(widget: View) {
                openURL(getString(R.string.url_terms_of_service))
            }
            override fun updateDrawState(ds: TextPaint) {
                // super applies the default link styling; the next two lines then force an
                // underline and the primary color.
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = ContextCompat.getColor(
                        applicationContext,
                        R.color.colorPrimary
                )
            }
        }
        val privacyPolicyClickableSpan = object: ClickableSpan() {
            override fun onClick(widget: View) {
                openURL(getString(R.string.url_privacy_policy))
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = ContextCompat.getColor(
                        applicationContext,
                        R.color.colorPrimary
                )
            }
        }
        // Each span covers [start, start + length) of its phrase; EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge out of the span.
        textViewAgreement.setSpan(
                termsOfServiceClickableSpan,
                termsOfServiceStartIndex,
                termsOfServiceStartIndex + termsOfService.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textViewAgreement.setSpan(
                privacyPolicyClickableSpan,
                privacyPolicyStartIndex,
                privacyPolicyStartIndex + privacyPolicy.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.textViewAgreement.apply {
            linksClickable = true
            // A transparent highlight stops the tapped link from flashing a selection background.
            highlightColor = Color.TRANSPARENT
            // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans'
            // onClick.
            movementMethod = LinkMovementMethod.getInstance()
            setText(textViewAgreement, TextView.BufferType.SPANNABLE)
        }
    }

    fun openURL(url: String) {
        hideKeyboardIfNeeded()
        openWebPage(this, url)
    }
}
