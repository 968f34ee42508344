/*
 * Shows the signed-in user's account screen, where they can edit their first name, last name and
 * birthday, sign out, reach support about the email, or ask for the account to be deleted. The
 * fields are filled from prefs.user when the view is created. Saving checks the names and sends
 * them through an RxJava API call, and a successful reply writes the returned user and token back
 * into prefs. The birthday is kept in formattedBirthdayString, which the date picker bottom sheet
 * replaces through its listener callback. Navigation goes through the activity-scoped
 * MainViewModel.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentManageAccountBinding
import com.seltemex.picturekeeperlibrary.network.pkcApi.ApiService
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.DeleteUserRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.UpdateUserRequest
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.onboarding.DatePickerBottomSheetFragment
import com.seltemex.picturekeeperlibrary.ui.onboarding.DatePickerBottomSheetListener
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.MONTHS
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.isNumeric
import com.seltemex.picturekeeperlibrary.utils.showCafeBar
import com.seltemex.picturekeeperlibrary.utils.signOutUser
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.logging.logUserAccountDeletionEventToFirebase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ManageAccountFragment(): BaseFragment(), DatePickerBottomSheetListener {

    /**
     * Backing field for the view binding, null until onCreateView inflates it. The binding getter
     * uses !!, so reading binding before then throws a NullPointerException.
     */
    private var _binding: FragmentManageAccountBinding? = null
    private val mainViewModel: MainViewModel by activityViewModels()
    /**
     * Read from prefs when the fragment is constructed, replaced by the date picker callback, and
     * sent with the next save. A null value leaves the birthday text blank.
     */
    private var formattedBirthdayString: String? = prefs.user.birthday

    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentManageAccountBinding.inflate(inflater, container, false)

        // importantForAutofill only exists from API 26 (O), hence the version check alongside the
        // ChromeOS check. Only the two name fields are excluded from autofill.
        if (isChromeOS() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            binding.editTextFirstName.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
            binding.editTextLastName.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
        }

        binding.buttonBack.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        // Sign-out asks for confirmation first. signOutUser runs in a coroutine on the fragment's
        // lifecycleScope, which cancels it if the fragment is destroyed.
        binding.buttonSignOut.setOnClickListener{
            showAlertDialog {
                setTitle(getString(R.string.common_attention))
                setMessage(getString(R.string.options_sign_out_confirm))
                positiveButton(this, getString(R.string.common_yes)) {
                    lifecycleScope.launch{
                        signOutUser(requireActivity() as MainActivity)
                    }
                }
                negativeButton(this, getString(R.string.common_no))
            }
        }

        binding.textViewEmail.text = prefs.user.email
        binding.editTextFirstName.setText(prefs.user.first_name)
        binding.editTextLastName.setText(prefs.user.last_name)

        binding.buttonSaveChanges.setOnClickListener {
            // Names are trimmed before the check, so whitespace-only input counts as empty. The
            // trimmed values are what gets sent, and the birthday may still be null.
            if (binding.editTextFirstName.text.trim().isEmpty() || binding.editTextLastName.text.trim().isEmpty()) {
                showAlertDialog {
                    setTitle("Full name not entered")
                    setMessage(getString(R.string.account_missing_full_name))
                    setPositiveButton("Dismiss", null)
                }
            }
            else {
                makeUserUpdateRequest(binding.editTextFirstName.text.trim().toString(), binding.editTextLastName.text.trim().toString(), formattedBirthdayString)
            }
        }

        // The email is display-only. Choosing support clears the activity back stack before adding
        // ContactSupportFragment, so the new screen sits on an empty stack.
        binding.textViewEmail.setOnClickListener{
            showAlertDialog {
                setTitle("Contact Support Team")
                setMessage("Email address can't be edited here. Please contact Support if you need this changed.")
                positiveButton(this, "Contact Support") {
                    (requireActivity() as MainActivity).popAllBackStack()
                    mainViewModel.addFragment(ContactSupportFragment())
                }
                negativeButton(this, "Dismiss")
            }
        }

        // The IME action on the last-name field opens the birthday picker by simulating a tap on
        // it. Returning true consumes the action, so the default editor handling does not also
        // run.
        binding.editTextLastName.setOnEditorActionListener { _, _, _ ->
            binding.textViewBirthday.performClick()
            return@setOnEditorActionListener true
        }

        binding.textViewBirthday.setOnClickListener {
            hideKeyboardIfNeeded()
            showDatePickerBottomSheet()
        }

        binding.textRequestAccountDeletion.setOnClickListener {
            showAlertDialog {
                setTitle("Account deletion request")
                setMessage("Are you sure you want to proceed? Your entire account record, including any associated data, will be permanently deleted. You will receive an email at ${prefs.user.email} to confirm that the process has been completed.")
                positiveButton(this, "Request Deletion") {
                    makeDeleteUserRequest()
                }
                neutralButton(this, "Cancel") {}
            }
        }

        // Puts the stored birthday into the text view each time the view is created.
        setBirthdayTextViewUsingFormattedBirthdayString(formattedBirthdayString)

        return binding.root
    }

    /**
     * Displays only the month of a dash-separated date. For example, "1990-07-15" splits into
     * ["1990","07","15"], and "07" becomes 7, which selects MONTHS[6].
     */
    private fun setBirthdayTextViewUsingFormattedBirthdayString(formattedBirthdayString: String?) {
        if (formattedBirthdayString == null) {
            binding.textViewBirthday.text = ""
            return
        }

        val dateComps = formattedBirthdayString.split("-") // Separate date components from string

        // Input that is malformed or has a non-numeric month returns without touching the text
        // view, so whatever it showed before stays.
        if (dateComps.size < 3 || !dateComps[1].isNumeric()) return // Safety check

        val monthNumeric = dateComps[1].toInt()
        val month = MONTHS[monthNumeric - 1] // Get corresponding month
        binding.textViewBirthday.text = month
    }

    /**
     * Unlike the update path, deletion uses a Retrofit Callback with enqueue rather than an Rx
     * subscription. The body is Void, so only the status matters.
     */
    private fun makeDeleteUserRequest() {
        showProgressView()

        ApiService.createRxJavaApiService()
            .deleteUser(DeleteUserRequest(token = prefs.userToken))
            .enqueue(object: Callback<Void>{
                override fun onFailure(call: Call<Void>, t: Throwable) {
                    logMessage(TAG, "Account deletion failed with error: ${t.stackTraceToString()}")
                    showCafeBar(requireActivity(), binding.root, "Please try again. There was an error sending your request.", "DISMISS", 5000)

                }

                // A non-2xx status counts as a failure here, and the message shown includes the
                // HTTP reason text. On success, the event is logged, the user is signed out, and a
                // Toast is shown with the application context, so the Toast does not depend on
                // this fragment's context.
                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    if (!response.isSuccessful) {
                        logMessage(TAG, "Account deletion failed with error body: ${response.errorBody()}")
                        showCafeBar(requireActivity(), binding.root, "Please try again. There was an error sending your request: ${response.message()}", "DISMISS", 5000)
                    } else {
                        lifecycleScope.launch {
                            logUserAccountDeletionEventToFirebase("")
                            signOutUser(activity as MainActivity)
                            Toast.makeText(App.appContext, "Your account deletion request has been processed. We're sorry to see you go!", Toast.LENGTH_LONG).show()
                        }
                    }
                }

            })
    }

    /**
     * The request is subscribed on the computation scheduler and its results are delivered on the
     * Android main thread. Both handlers return early when the fragment is detached, because they
     * use binding, requireActivity and getString. A status of "success" (in any letter case)
     * counts as success.
     */
    fun makeUserUpdateRequest(firstName: String, lastName: String, birthday: String?) {
        showProgressView()

        ApiService.createRxJavaApiService()
            .updateUser(UpdateUserRequest(firstName, lastName, birthday, prefs.userToken))
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { responseData ->
                    if (activity == null) return@subscribe
                    dismissProgressView()
                    responseData?.let {
                        if (it.status.equals("success", ignoreCase = true)) {
                            // Prefs are overwritten only when the reply carries both a user and a
                            // token. Otherwise the stored values stay as they were, yet the
                            // success toast and navigation still happen.
                            if (it.user != null && it.token != null) {
                                prefs.user = it.user
                                prefs.userToken = it.token
                            }
                            Toast.makeText(context, getString(R.string.account_update_success), Toast.LENGTH_SHORT).show()
                            mainViewModel.removeCurrentFragment()

                        } else {
                            showCafeBar(requireActivity(), binding.root, "Failed to update account ${responseData.message}", "DISMISS", 5000)
                        }
                    }
                },
                { error ->
                    if (activity == null) return@subscribe
                    logMessage(TAG, error.stackTraceToString())
                    dismissProgressView()
                    // An UnknownHostException means the host name could not be resolved, so it
                    // gets a connectivity message. Any other error shows its localized message, or
                    // "Unknown error" if there is none.
                    if (error is UnknownHostException) {
                        showCafeBar(requireActivity(), binding.root, "Unable to connect. Check your internet connection and try again.", "DISMISS", 5000)
                    } else {
                        showCafeBar(requireActivity(), binding.root, error.localizedMessage ?: "Unknown error", "DISMISS", 5000)
                    }
                }
            )
    }

    private fun showDatePickerBottomSheet() {
        // The tag lookup stops a quick double tap from stacking a second picker on top of one that
        // is already showing.
        if (childFragmentManager.findFragmentByTag("date_picker_fragment") != null) return

        val datePickerFragment =
            DatePickerBottomSheetFragment() // Bottom sheet fragment to pick the birthday
        // The current birthday is passed under the argument key "formattedBirthdayString", so the
        // picker can start from it.
        val bundle = Bundle().apply {
            putString("formattedBirthdayString", formattedBirthdayString)
        }
        datePickerFragment.arguments = bundle

        datePickerFragment.show(childFragmentManager, "date_picker_fragment")
    }

    /**
     * The new value is only shown and kept in memory. It reaches the server and prefs only if the
     * user then saves.
     */
    override fun onDatePickerSubmitButtonClicked(formattedBirthdayString: String?) {
        setBirthdayTextViewUsingFormattedBirthdayString(formattedBirthdayString)
        this.formattedBirthdayString = formattedBirthdayString
    }

    override fun onStop() {
        super.onStop()
        // Hides the soft keyboard when the screen stops being visible.
        hideKeyboardIfNeeded()
    }
}
