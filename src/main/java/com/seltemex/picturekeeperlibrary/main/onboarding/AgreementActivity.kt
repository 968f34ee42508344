/*
 * Shows the agreement text with two tappable phrases that open the terms or privacy web pages in
 * an overlaid fragment. Tapping the agree button stores acceptance in prefs, then clears the task
 * and starts IntroActivity. Because the flag is already set, IntroActivity proceeds instead of
 * sending the user back here.
 */
package com.seltemex.picturekeeperlibrary.main.onboarding

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.seltemex.picturekeeperlibrary.prefs
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.main.BaseActivity
import com.seltemex.picturekeeperlibrary.main.WebFragment

import kotlinx.android.synthetic.main.activity_agreement.*

class AgreementActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement)

        setLinksClickable()

        buttonAgreeAndContinue.setOnClickListener {
            prefs.prominentAgreementAccepted = true
            Intent(this, IntroActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                finishAffinity()
                startActivity(this)
            }
        }
    }

    private fun setLinksClickable() {
        // Each span starts at the first occurrence of its phrase and covers exactly its length.
        // For example, a phrase of 16 characters found at index 40 is spanned over 40 to 56.
        val agreementString = getString(R.string.prominent_agreement)
        val sb = SpannableString(getString(R.string.prominent_agreement))
        val touText = getString(R.string.account_terms_of_service)
        val ppText = getString(R.string.account_privacy_policy)
        val touStart = agreementString.indexOf(touText)
        val ppStart = agreementString.indexOf(ppText)

        sb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openURL(getString(R.string.url_terms_of_service), "Terms of Service")
            }

            override fun updateDrawState(ds: TextPaint) {
                // The base styling is applied first, so the underline and colour set below
                // override it.
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = ContextCompat.getColor(applicationContext, R.color.pk_blue)
            }
        }, touStart, touStart + touText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        sb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openURL(getString(R.string.url_privacy_policy), "Privacy Policy")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = ContextCompat.getColor(applicationContext, R.color.pk_blue)
            }
        }, ppStart, ppStart + ppText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        textViewAgreement.linksClickable = true
        // ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        textViewAgreement.movementMethod = LinkMovementMethod.getInstance()
        textViewAgreement.setText(sb, TextView.BufferType.SPANNABLE)
    }

    fun openURL(url: String, title: String) {
        hideKeyboardIfNeeded()

        // The page is added over the agreement rather than replacing it, tagged with its title.
        // The back-stack entry lets Back remove only the web page.
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, WebFragment.newInstance(url, title), title)
            .addToBackStack(null)
            .commit()
    }

}
