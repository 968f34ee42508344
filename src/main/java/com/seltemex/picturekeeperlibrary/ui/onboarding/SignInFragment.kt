/*
 * Shows the sign-in form, checks its input on the spot, and sends the credentials to the sign-in
 * API. The button listeners set up in onCreateView call makeSignInRequest only after the email and
 * password checks pass. That request runs through RxJava, off the main thread, and handles its
 * result on the main thread. On success it stores the user and token in prefs, then goes to the
 * product selector or the main activity, depending on whether a product is already chosen;
 * failures show a snackbar-style bar or a toast.
 */
package com.seltemex.picturekeeperlibrary.ui.onboarding

import android.os.Build
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentSignInBinding
import com.seltemex.picturekeeperlibrary.network.pkcApi.ApiService
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.SignInUserRequest
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.settings.ProductSelectorFragment
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.appIsInTestMode
import com.seltemex.picturekeeperlibrary.utils.fetchDeviceId
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.isValidEmail
import com.seltemex.picturekeeperlibrary.utils.openWebPage
import com.seltemex.picturekeeperlibrary.utils.showCafeBar
import com.seltemex.picturekeeperlibrary.utils.vibrateForSpecifiedTime
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException

class SignInFragment : BaseFragment() {
    private var _binding: FragmentSignInBinding? = null
    /**
     * Non-null view of _binding; it is usable only after onCreateView assigns it, and reading it
     * while _binding is null throws a NullPointerException.
     */
    private val binding get() = _binding!!
    /**
     * Tracks whether the password is shown as plain text, so each tap on the eye button flips
     * between the two states.
     */
    private var isPasswordVisible = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSignInBinding.inflate(inflater, container, false)

        // Keep the credential fields out of autofill on Chrome OS
        if (isChromeOS() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The version check is required because importantForAutofill exists only from API 26
            // (O) onward.
            binding.editTextEmail.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
            binding.editTextPassword.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
        }

        binding.buttonBack.setOnClickListener {
            requireActivity().onBackPressed()
        }

        binding.buttonSignIn.setOnClickListener { _ ->
            val email = binding.editTextEmail.text.toString().trim()
            val password = binding.editTextPassword.text.toString()

            if (!email.isValidEmail()) {
                Toast.makeText(context, "Please enter a valid email address", Toast.LENGTH_SHORT).show()
                vibrateForSpecifiedTime(100)
                // Invalid input stops here with a toast and a short vibration, so no network
                // request is made.
                return@setOnClickListener
            }

            if (password.length < 6) {
                Toast.makeText(context, "Password must be at least 6 characters", Toast.LENGTH_SHORT).show()
                vibrateForSpecifiedTime(100)
                return@setOnClickListener
            }

            makeSignInRequest(email, password)
        }

        // Pre-fills both fields only when appIsInTestMode is set.
        if (appIsInTestMode) {
            binding.editTextEmail.setText("demo.account@example.com")
            binding.editTextPassword.setText("YOUR_TEST_PASSWORD")
        }

        binding.buttonForgotPassword.setOnClickListener {
            openURL(getString(R.string.url_forgot_password))
        }

        binding.buttonPasswordVisibility.setOnClickListener {
            if (isPasswordVisible) {
                isPasswordVisible = false
                binding.buttonPasswordVisibility.setImageResource(R.drawable.ic_eye_off_black_36dp)
                binding.editTextPassword.transformationMethod = PasswordTransformationMethod.getInstance()
            } else {
                isPasswordVisible = true
                binding.buttonPasswordVisibility.setImageResource(R.drawable.ic_eye_black_36dp)
                // HideReturnsTransformationMethod shows the password as plain text, while
                // PasswordTransformationMethod masks it again.
                binding.editTextPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
        }

        return binding.root
    }

    private fun openURL(url: String) {
        hideKeyboardIfNeeded()
        val activity = requireActivity()
        activity.openWebPage(url)
    }


    private fun makeSignInRequest(email: String, password: String) {
        showProgressView()

        val apiService = ApiService.createRxJavaApiService()
        // The request carries the device id from fetchDeviceId along with the credentials.
        val signInData = SignInUserRequest(email, password, fetchDeviceId())

        // Work is subscribed on the computation scheduler and observed on the main thread, so both
        // callbacks below can touch views safely.
        apiService.signIn(signInData)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The response can arrive after the fragment has left its activity; returning
                // early keeps requireActivity from throwing.
                if (activity == null) return@subscribe

                dismissProgressView()

                if (it != null) {
                    logMessage("Success", it.status)

                    // The status is compared case-insensitively, so "SUCCESS" and "success" both
                    // count as success.
                    if (it.status.equals("success", ignoreCase = true)) {
                        // User and token are saved only when both are present, but the navigation
                        // below runs on any success status.
                        if (it.user != null && it.token != null) {
                            prefs.user = it.user
                            prefs.userToken = it.token
                            PhoneHomeData.instance.setBoolValue("is_sign_in_successful", true)
                        }

                        // With no product chosen yet, the product selector is shown next;
                        // otherwise the user is marked as logged in and sent to the main activity.
                        // Both paths cast the host to IntroActivity.
                        if (prefs.userSelectedProduct == Prefs.UserSelectedProduct.NONE_SELECTED) {
                            hideKeyboardIfNeeded()
                            (requireActivity() as IntroActivity).showFragment(ProductSelectorFragment(), false)
                        } else {
                            prefs.userLoggedIn = true
                            (requireActivity() as IntroActivity).navigateToMainActivity()
                        }
                    } else {
                        var message = ""
                        if (it.message != null)
                            // For example, a server message "Wrong Password" yields "Failed to
                            // sign in:  wrong password"; with no message, only "Failed to sign in"
                            // is shown.
                            message = ":  " + it.message.lowercase()
                        showCafeBar(requireActivity(), binding.root, "Failed to sign in$message", "DISMISS", 5000, null)
                        dismissProgressView()
                    }
                }
            }, {
                if (activity == null) return@subscribe

                logMessage(TAG, it.stackTraceToString())
                dismissProgressView()
                // An UnknownHostException means the host name could not be resolved, which is
                // reported as a connectivity problem; any other error shows its localized message
                // in a long toast.
                if (it is UnknownHostException) {
                    showCafeBar(requireActivity(), binding.root, "Unable to connect. Check your internet connection and try again.", "DISMISS", 5000, null)
                } else {
                    Toast.makeText(requireActivity(), it.localizedMessage, Toast.LENGTH_LONG).show()
                }
            })
    }

}
