/*
 * Collects sign-up details, checks them locally, and sends a sign-up request whose result either
 * stores the new user's session or shows an error. onCreateView wires every listener. The sign-up
 * button runs the checks in a fixed order and calls makeSignUpRequest only when all of them pass.
 * The birthday comes back from a date-picker bottom sheet through onDatePickerSubmitButtonClicked
 * into formattedBirthdayString. The sign-up button's check, the picker's starting value and the
 * request body all read that field. On success the host IntroActivity either shows the product
 * selector or moves on to the main screen, depending on the saved product choice.
 */
package com.seltemex.picturekeeperlibrary.ui.onboarding

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentCreateAccountBinding
import com.seltemex.picturekeeperlibrary.network.pkcApi.ApiService
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.SignUpUserRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.UserResponse
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.settings.ProductSelectorFragment
import com.seltemex.picturekeeperlibrary.utils.MONTHS
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.fetchDeviceId
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.isNumeric
import com.seltemex.picturekeeperlibrary.utils.isValidEmail
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.openWebPage
import com.seltemex.picturekeeperlibrary.utils.showCafeBar
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException

class CreateAccountFragment : BaseFragment(), DatePickerBottomSheetListener {

    private var _binding: FragmentCreateAccountBinding? = null
    /**
     * Throws if read while _binding is null, so views may only be touched after onCreateView has
     * assigned it.
     */
    private val binding get() = _binding!!
    /**
     * One flag drives both password fields and both eye buttons, so they always switch together.
     */
    private var isPasswordVisible = false
    /**
     * Expected as a dash-separated year-month-day string; it stays null until the picker submits a
     * date, and sign-up is refused while it is null.
     */
    private var formattedBirthdayString: String? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCreateAccountBinding.inflate(inflater, container, false)

        // importantForAutofill exists only from API 26 (O), hence the version check; on Chrome OS
        // these five fields are excluded from autofill.
        if (isChromeOS() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            binding.editTextFirstName.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
            binding.editTextLastName.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
            binding.editTextEmail.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
            binding.editTextPassword.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
            binding.editTextConfirmPassword.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
        }

        binding.buttonBack.setOnClickListener {
            requireActivity().onBackPressed()
        }

        /**
         * Check to see all info is entered
         * Check to see if password matches
         * Make the sign up request to the server.
         */
        binding.buttonSignUp.setOnClickListener {
            // Email and names are trimmed, but passwords are taken exactly as typed, so leading or
            // trailing spaces count toward length and matching.
            val email = binding.editTextEmail.text.toString().trim()
            val firstName = binding.editTextFirstName.text.toString().trim()
            val lastName = binding.editTextLastName.text.toString().trim()
            val password = binding.editTextPassword.text.toString()
            val confirmPassword = binding.editTextConfirmPassword.text.toString()
            val birthdayUnixTime = formattedBirthdayString

            // Checks run top to bottom and only the first failure is shown. For example, a bad
            // email with mismatched passwords reports only the email.
            when {
                !isValidEmail(email) -> {
                    showAlertDialog {
                        setTitle("Invalid email address entered")
                        setMessage(getString(R.string.account_invalid_email))
                        setPositiveButton("Dismiss", null)
                    }
                    return@setOnClickListener
                }
                firstName.trim().isEmpty() || lastName.trim().isEmpty() -> {
                    showAlertDialog {
                        setTitle("Full name not entered")
                        setMessage(getString(R.string.account_missing_full_name))
                        setPositiveButton("Dismiss", null)
                    }
                    return@setOnClickListener
                }
                // A 5-character password such as "abcde" is rejected; "abcdef" (6) passes this
                // check.
                password.length < 6 -> {
                    showAlertDialog {
                        setTitle("Password is too short")
                        setMessage(getString(R.string.account_invalid_password))
                        setPositiveButton("Dismiss", null)
                    }
                    return@setOnClickListener
                }
                password != confirmPassword -> {
                    showAlertDialog {
                        setTitle("Passwords don't match")
                        setMessage(getString(R.string.account_mismatch_password))
                        setPositiveButton("Dismiss", null)
                    }
                    return@setOnClickListener
                }
                // Only the presence of a picked date is checked here; makeSignUpRequest reads the
                // field itself rather than this local.
                birthdayUnixTime == null -> {
                    showAlertDialog {
                        setTitle("No birthday month entered")
                        setMessage(getString(R.string.account_no_birthday_entered))
                        setPositiveButton("Dismiss", null)
                    }
                    return@setOnClickListener
                }
                else -> {
                    // Named arguments, so their order here need not match the parameter list.
                    makeSignUpRequest(
                        email = email,
                        password = password,
                        firstName = firstName,
                        lastName = lastName,
                    )
                }
            }
        }

        /**
         * setup the text view to show the bottom sheet dialog fragment
         */
        binding.textViewBirthday.setOnClickListener {
            // The keyboard is hidden first so it does not sit over the bottom sheet.
            hideKeyboardIfNeeded()
            showDatePickerBottomSheet()
        }

        /**
         * Toggle the password visibility on a handful of views
         */
        val togglePasswordVisibility = { view: View ->
            if(isPasswordVisible) {
                isPasswordVisible = false
                binding.buttonPasswordVisibility.setImageResource(R.drawable.ic_eye_off_black_36dp)
                binding.buttonConfirmPasswordVisibility.setImageResource(R.drawable.ic_eye_off_black_36dp)
                binding.editTextPassword.transformationMethod = PasswordTransformationMethod.getInstance()
                binding.editTextConfirmPassword.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                isPasswordVisible = true
                binding.buttonPasswordVisibility.setImageResource(R.drawable.ic_eye_black_36dp)
                binding.buttonConfirmPasswordVisibility.setImageResource(R.drawable.ic_eye_black_36dp)
                // HideReturnsTransformationMethod shows the password as plain text;
                // PasswordTransformationMethod above masks it again.
                binding.editTextPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
                binding.editTextConfirmPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
        }
        // The same lambda serves both buttons, so tapping either one toggles both fields.
        binding.buttonPasswordVisibility.setOnClickListener(togglePasswordVisibility)
        binding.buttonConfirmPasswordVisibility.setOnClickListener(togglePasswordVisibility)

        // The editor action on the last-name field opens the birthday picker; returning true
        // consumes the action so the default IME handling does not also run.
        binding.editTextLastName.setOnEditorActionListener { _, _, _ ->
            binding.textViewBirthday.performClick()
            true
        }
        setLinksClickable()
        // Re-applies any birthday already chosen, because the field outlives a re-created view
        // while the label does not.
        setBirthdayTextViewUsingFormattedBirthdayString(formattedBirthdayString)
        return binding.root
    }

    private fun showDatePickerBottomSheet() {
        // The tag lookup stops a quick double tap from stacking a second picker sheet.
        if (childFragmentManager.findFragmentByTag("date_picker_fragment") != null) return
        val dialog = DatePickerBottomSheetFragment()
        val bundle = Bundle()
        // The current value is passed in so the picker can open on the previously chosen date; it
        // may be null.
        bundle.putString("formattedBirthdayString", formattedBirthdayString)
        dialog.arguments = bundle
        dialog.show(childFragmentManager, "date_picker_fragment")
    }

    private fun setBirthdayTextViewUsingFormattedBirthdayString(formattedBirthdayString: String?) {
        if (formattedBirthdayString == null) {
            binding.textViewBirthday.text = ""
            return
        }
        // For example, "1990-03-15" splits into ["1990", "03", "15"]; month "03" becomes 3 and the
        // label shows MONTHS[2]. A string with fewer than three parts, or a non-numeric month,
        // leaves the label unchanged.
        val yearMonthDay = formattedBirthdayString.split("-")
        if (yearMonthDay.size >= 3) {
            val month = yearMonthDay[1]
            if (month.isNumeric()) {
                binding.textViewBirthday.text = MONTHS[month.toInt() - 1]
            }
        }
    }

    /**
     * The label is updated before the field is stored; both use the same submitted value, which
     * may be null.
     */
    override fun onDatePickerSubmitButtonClicked(formattedBirthdayString: String?) {
        setBirthdayTextViewUsingFormattedBirthdayString(formattedBirthdayString)
        this.formattedBirthdayString = formattedBirthdayString
    }

    private fun makeSignUpRequest(email: String, firstName: String, lastName: String, password: String) {
        // The progress view stays up until a callback below dismisses it.
        showProgressView()
        // SignUpUserRequest takes positional arguments, so this order must match its constructor's
        // parameters.
        val singleSignUp =
            ApiService.createRxJavaApiService()
                .signUp(
                    SignUpUserRequest(
                        email,
                        password,
                        firstName,
                        lastName,
                        formattedBirthdayString,
                        fetchDeviceId()
                    )
                )
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
        // Work runs on the computation scheduler and results arrive on the main thread, so both
        // callbacks can touch views.
        singleSignUp.subscribe(
            { response: UserResponse? ->

                if (activity == null) return@subscribe

                // Progress is dismissed before looking at the response, so a null response leaves
                // only that effect.
                dismissProgressView()

                // The status comparison ignores case, so "SUCCESS" and "Success" both count.
                response?.let {
                    if (response.status.equals("success", ignoreCase = true)) {
                        // Session data is saved only when both user and token are present; a
                        // success without them still navigates below.
                        if (response.user != null && response.token != null) {
                            prefs.user = response.user
                            prefs.userToken = response.token
                            PhoneHomeData.instance.setBoolValue("is_account_created", true)
                        }
                        // With no product chosen yet, the selector replaces the current fragment;
                        // the casts require the host activity to be IntroActivity.
                        if (prefs.userSelectedProduct == Prefs.UserSelectedProduct.NONE_SELECTED) {
                            dismissProgressView()
                            hideKeyboardIfNeeded()
                            (requireActivity() as IntroActivity).showFragment(ProductSelectorFragment(), isReplacingCurrentFragment = true)
                        } else {
                            // The logged-in flag is set only on this branch, just before leaving
                            // for the main screen.
                            prefs.userLoggedIn = true
                            (requireActivity() as IntroActivity).navigateToMainActivity()
                        }
                    } else {
                        // A non-success status shows the server's message in a dismissible bar and
                        // logs it.
                        requireActivity().showCafeBar(
                            binding.root,
                            "Failed to create account ${response.message}",
                            "DISMISS",
                            5000,
                            null
                        )
                        logMessage("Success", "Failed to sign up user ${response.message}")
                    }
                }
            },
            { error: Throwable ->
                (activity as? BaseActivity)?.let { safeActivity ->
                    logMessage(TAG,error.stackTraceToString())
                    // The error path runs only while the fragment is attached to a BaseActivity;
                    // otherwise the error is dropped without logging.
                    dismissProgressView()
                    // An unreachable host gets a connectivity hint; any other error shows its
                    // localized message.
                    when (error) {
                        is UnknownHostException -> {
                            //the server host could not be reached
                            safeActivity.showCafeBar(
                                binding.root,
                                "Unable to connect. Check your internet connection and try again.",
                                "DISMISS",
                                5000,
                                null
                            )
                        }
                        else -> {
                            // Falls back to "Unknown error" when the throwable has no localized
                            // message.
                            safeActivity.showCafeBar(
                                binding.root,
                                "${error.localizedMessage ?: "Unknown error"}",
                                "DISMISS",
                                5000,
                                null
                            )
                        }
                    }
                }
            })
    }

    /**
     * Builds the same link styling as the agreement screen, but over the privacy-message text
     * shown under the form.
     */
    private fun setLinksClickable() {
        val prominentAgreement = getString(R.string.account_privacy_message)
        val textViewAgreement = SpannableString(getString(R.string.account_privacy_message))
        val termsOfService = getString(R.string.account_terms_of_service)
        val privacyPolicy = getString(R.string.account_privacy_policy)
        // Spans start at the first occurrence of each phrase, so both phrases must appear verbatim
        // in the privacy message.
        val termsOfServiceStartIndex = prominentAgreement.indexOf(termsOfService)
        val privacyPolicyStartIndex = prominentAgreement.indexOf(privacyPolicy)
        val termsOfServiceClickableSpan = object: ClickableSpan() {
            override fun onClick(widget: View) {
                openURL(getString(R.string.url_terms_of_service), "Terms of Service")
            }
            // super applies the default link styling before the underline and primary color are
            // forced.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = ContextCompat.getColor(
                        requireActivity(),
                        R.color.colorPrimary
                )
            }
        }
        val privacyPolicyClickableSpan = object: ClickableSpan() {
            override fun onClick(widget: View) {
                openURL(getString(R.string.url_privacy_policy), "Privacy Policy")
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = ContextCompat.getColor(
                        requireActivity(),
                        R.color.colorPrimary
                )
            }
        }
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
        // LinkMovementMethod routes taps to the spans, and the SPANNABLE buffer type keeps the
        // spans on the text.
        binding.textViewPrivacyMessage.apply {
            linksClickable = true
            movementMethod = LinkMovementMethod.getInstance()
            setText(textViewAgreement, TextView.BufferType.SPANNABLE)
        }
    }

    /**
     * The keyboard is hidden before the page opens, so it does not remain over the form on return.
     */
    fun openURL(url: String, title: String) {
        hideKeyboardIfNeeded()
        openWebPage(requireActivity(), url)
    }
}
