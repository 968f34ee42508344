/*
 * Shows the stored user's email, names and birthday, and sends edited first name, last name and
 * birthday to the server. The birthday is picked with two NumberPickers inside a panel that the
 * birthday field opens and the OK button closes. The picker listeners and updateCurrentBirthday
 * all write selectedMonth and selectedDay, and getDate builds a date only once both are set. On
 * save, the names are checked, an update request runs off the main thread, and a successful reply
 * replaces the user and token held in prefs.
 */
package com.seltemex.picturekeeperlibrary.main.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.Toast
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.api.ApiService
import com.seltemex.picturekeeperlibrary.api.model.UpdateUserRequest
import com.seltemex.picturekeeperlibrary.api.model.UserResponse
import com.seltemex.picturekeeperlibrary.prefs
import com.seltemex.picturekeeperlibrary.main.BaseActivity
import com.seltemex.picturekeeperlibrary.main.BaseFragment
import com.seltemex.picturekeeperlibrary.main.MainActivity
import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.getTAG
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.text.DateFormatSymbols

class ManageAccountFragment : BaseFragment() {

    /**
     * DateFormatSymbols.months has 13 entries, the last one empty for twelve-month calendars, so
     * only the first twelve are kept.
     */
    var months: Array<String> = DateFormatSymbols().months.copyOfRange(0, 12)
    /**
     * Zero-based month indices that match month_picker values, so 0 is January and 11 is December;
     * index 1 is in neither array and falls through to 29 days.
     */
    var monthsWith31 = intArrayOf(0, 2, 4, 6, 7, 9, 11)
    var monthsWith30 = intArrayOf(3, 5, 8, 10)
    /**
     * An empty string means no month or day has been chosen yet, from the pickers or from the
     * stored birthday.
     */
    var selectedMonth: String = ""
    var selectedDay: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_manage_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<EditText>(R.id.editTextEmail).setText(prefs.user.email)
        requireView().findViewById<EditText>(R.id.editTextFirstName).setText(prefs.user.first_name)
        requireView().findViewById<EditText>(R.id.editTextLastName).setText(prefs.user.last_name)
        requireView().findViewById<ImageButton>(R.id.buttonSaveChanges).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    saveChangesClick()
                }
            }
        )

        // The picker shows month names from displayedValues while its value stays the index 0..11.
        requireView().findViewById<NumberPicker>(R.id.month_picker).displayedValues = months
        requireView().findViewById<NumberPicker>(R.id.month_picker).minValue = 0
        requireView().findViewById<NumberPicker>(R.id.month_picker).maxValue = months.count() - 1
        requireView().findViewById<NumberPicker>(R.id.month_picker).wrapSelectorWheel = false

        // Hiding the keyboard first keeps it from covering the picker panel, since the field opens
        // the panel instead of taking typed input.
        requireView().findViewById<EditText>(R.id.editTextBirthday).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    hideKeyboardIfNeeded()
                    requireView().findViewById<LinearLayout>(R.id.datePicker).visibility = View.VISIBLE
                }
            }
        )
        requireView().findViewById<Button>(R.id.datePickerOkButton).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    requireView().findViewById<LinearLayout>(R.id.datePicker).visibility = View.GONE
                }
            }
        )
        // Each month change resets the day range, so choosing index 3 (April) allows days 1..30
        // and index 1 (February) allows 1..29.
        requireView().findViewById<NumberPicker>(R.id.month_picker).setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
            override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
                selectedMonth = months[newVal];
                val dayPicker = requireView().findViewById<NumberPicker>(R.id.day_picker)
                if (monthsWith30.contains(newVal)) {
                    dayPicker.maxValue = 30;
                } else if (monthsWith31.contains(newVal)) {
                    dayPicker.maxValue = 31;
                } else {
                    dayPicker.maxValue = 29;
                }
                // A day of "1" is filled in so the field text and getDate always have both a month
                // and a day.
                if (selectedDay.isEmpty()) {
                    selectedDay = "1"
                }
                requireView().findViewById<EditText>(R.id.editTextBirthday).setText(selectedMonth + " " + selectedDay)
            }
        })
        // Turning the day wheel before any month defaults the month to January, the first entry of
        // months.
        requireView().findViewById<NumberPicker>(R.id.day_picker).setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
            override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
                if (selectedMonth.isEmpty()) {
                    selectedMonth = months.first()
                }
                selectedDay = newVal.toString()
                requireView().findViewById<EditText>(R.id.editTextBirthday).setText(selectedMonth + " " + selectedDay)
            }
        })
        // The day range is first 1..31 because no month is known yet; the month listener narrows
        // it later.
        requireView().findViewById<NumberPicker>(R.id.day_picker).minValue = 1
        requireView().findViewById<NumberPicker>(R.id.day_picker).maxValue = 31
        requireView().findViewById<NumberPicker>(R.id.day_picker).wrapSelectorWheel = false

        // This has to run after both pickers get their ranges, because NumberPicker clamps a new
        // value to its current min and max.
        updateCurrentBirthday()
    }

    /**
     * Expects "year-month-day", so "1900-04-07" splits into three parts and gives month index 3
     * (April) and day "7"; with fewer than three parts the pickers and field stay unchanged.
     */
    private fun updateCurrentBirthday() {
        if (prefs.user.birthday != null) {
            val myBirthdayString: String = prefs.user.birthday!!
            val birdaysps = myBirthdayString.split("-")
            if (birdaysps.count() < 3) {
                return
            }
            val month = months[birdaysps[1].toInt()-1]
            selectedMonth = month
            selectedDay = birdaysps[2].toInt().toString()
            requireView().findViewById<NumberPicker>(R.id.day_picker).value = birdaysps[2].toInt()
            requireView().findViewById<NumberPicker>(R.id.month_picker).value = birdaysps[1].toInt()-1
            requireView().findViewById<EditText>(R.id.editTextBirthday).setText(month + " " + selectedDay)
        }
    }

    /**
     * Both trimmed names must be non-empty, or only a toast is shown and no request is made; the
     * email field is never sent.
     */
    private fun saveChangesClick() {
        if (requireView().findViewById<EditText>(R.id.editTextFirstName).text.trim().isEmpty() ||
            requireView().findViewById<EditText>(R.id.editTextLastName).text.trim().isEmpty())  {

            Toast.makeText(context, getString(R.string.account_blank_field), Toast.LENGTH_SHORT).show()
        }
        else {
            makeSignUpRequest(
                requireView().findViewById<EditText>(R.id.editTextFirstName).text.trim().toString(),
                requireView().findViewById<EditText>(R.id.editTextLastName).text.trim().toString(),
                getDate()
            )
        }

    }

    // The year is not collected, so a fixed year is sent with the chosen month and day
    private fun getDate(): String? {
        // The strings only decide whether a date exists; the numbers come from the picker values,
        // so month value 3 and day 7 give "1900-04-07". With nothing chosen and no stored
        // birthday, null is sent.
        if (selectedMonth.isNotEmpty() && selectedDay.isNotEmpty()) {
            var month = requireView().findViewById<NumberPicker>(R.id.month_picker).value + 1
            var day = requireView().findViewById<NumberPicker>(R.id.day_picker).value
            return "1900-" + if (month < 10) {
                "0$month"
            } else {
                month.toString()
            } + "-" + if (day < 10) {
                "0$day"
            } else {
                day.toString()
            }
        }
        return null
    }

    private fun makeSignUpRequest(firstName: String, lastName: String, birthday: String?) {
        (activity as MainActivity).showProgressDialogWithMessage("")
        // The progress dialog is shown first. subscribeOn moves the request to a computation
        // thread and observeOn returns the callbacks to the main thread, where they can touch the
        // UI. Each callback acts only while the fragment's activity is a BaseActivity, so nothing
        // is done once that cast gives null.
        ApiService.create().updateUser(
            UpdateUserRequest(firstName, lastName, birthday, prefs.token)
        )
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            Consumer<UserResponse> {
                (activity as? BaseActivity)?.let { activity ->
                    activity.dismissProgressDialog()
                    it?.let { signUpResponse ->
                        if (signUpResponse.status.equals("success", true)) {
                            // prefs are replaced only when the reply holds both a user and a
                            // token, but the success toast is shown either way.
                            signUpResponse.user?.let { user ->
                                signUpResponse.token?.let { token ->
                                    prefs.user = user
                                    prefs.token = token
                                    // Records that an account exists once new credentials are
                                    // stored.
                                    PhoneHomeData.getInstance().setBoolValue("is_account_created", true)
                                }
                            }
                            Toast.makeText(context, getString(R.string.account_update_success), Toast.LENGTH_SHORT).show()
                        } else {
                            // Any other status shows the server's message next to a fixed failure
                            // text.
                            Toast.makeText(context, "Failed to update account " + signUpResponse.message, Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }
            },
            Consumer<Throwable> { onError ->
                (activity as? BaseActivity)?.let { activity ->
                    activity.dismissProgressDialog()
                    // A null message is logged as "Unknown error", while the toast shows the
                    // localized message.
                    LogTools.logMessage(getTAG(this), onError.message ?: "Unknown error")
                    Toast.makeText(activity, onError.localizedMessage, Toast.LENGTH_LONG).show()
                }
            }
        )
    }
}
