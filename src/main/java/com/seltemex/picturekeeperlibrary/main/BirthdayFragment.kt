/*
 * Lets the user choose a birthday month and day with two number pickers and saves it to their
 * profile through an API call. The layout depends on how often the birthday prompt has been shown.
 * The picker listeners keep selectedMonth and selectedDay in step and write them into the text
 * field. submitBirthday builds a date only once both values are set, then sends it with the stored
 * name and token. On success it stores the returned user and goes back.
 */
package com.seltemex.picturekeeperlibrary.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.Toast

import com.seltemex.picturekeeperlibrary.prefs
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.api.ApiService
import com.seltemex.picturekeeperlibrary.api.model.UpdateUserRequest
import com.seltemex.picturekeeperlibrary.api.model.UserResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.DateFormatSymbols

class BirthdayFragment : BaseFragment() {

    private lateinit var apiService: ApiService
    private var updateDisposable: Disposable? = null

    /**
     * DateFormatSymbols returns thirteen month names, the last of them empty, so take(12) keeps
     * only the real months for the picker.
     */
    var months: Array<String> = DateFormatSymbols().months.take(12).toTypedArray()
    /**
     * These are zero-based picker indexes, with 0 as January. Index 1, February, is in neither
     * array and falls through to 29 days.
     */
    var monthsWith31: IntArray = intArrayOf(0,2,4,6,7,9,11)
    var monthsWith30: IntArray = intArrayOf(3,5,8,10)
    /**
     * Both stay empty until a picker is moved, even though the pickers already show values, and
     * getBirthDate treats empty as no birthday chosen.
     */
    var selectedMonth = ""
    var selectedDay = ""
    private lateinit var dayPicker: NumberPicker
    private lateinit var monthPicker: NumberPicker

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The same threshold picks the vertical layout here and wires buttonDontAskAgain below, so
        // that button is only looked up when this layout is in use.
        return if (prefs.birthdayPrompts >= 3) {
            inflater.inflate(R.layout.fragment_birthday_vertical, container, false)
        } else {
            inflater.inflate(R.layout.fragment_birthday, container, false)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        apiService = ApiService.create()

        view.findViewById<Button>(R.id.buttonNotNow).setOnClickListener {
            goBack()
        }
        view.findViewById<Button>(R.id.buttonSubmit).setOnClickListener {
            submitBirthday()
        }

        dayPicker = view.findViewById(R.id.day_picker)
        monthPicker = view.findViewById(R.id.month_picker)


        monthPicker.displayedValues = months
        monthPicker.minValue = 0
        monthPicker.maxValue = months.size - 1
        monthPicker.wrapSelectorWheel = false

        val editTextBirthday = view.findViewById<EditText>(R.id.editTextBirthday)
        editTextBirthday.setOnClickListener {
            hideKeyboardIfNeeded()
            val datePicker = view.findViewById<LinearLayout>(R.id.datePicker)
            datePicker.visibility = View.VISIBLE

        }

        val datePickerOkButton = view.findViewById<Button>(R.id.datePickerOkButton)
        datePickerOkButton.setOnClickListener {
            val datePicker = view.findViewById<LinearLayout>(R.id.datePicker)
            datePicker.visibility = View.GONE
        }

        if (prefs.birthdayPrompts >= 3) {
            val buttonDontAskAgain = view.findViewById<Button>(R.id.buttonDontAskAgain)
            buttonDontAskAgain.setOnClickListener {
                prefs.showBirthdayPrompt = false
                goBack()
            }
        }

        view.findViewById<NumberPicker>(R.id.month_picker).setOnValueChangedListener { picker, oldVal, newVal ->
            selectedMonth = months[newVal]
            // Lowering maxValue makes NumberPicker clamp its current value, so a day of 31 becomes
            // 29 when February is picked.
            dayPicker.maxValue = when {
                monthsWith30.contains(newVal) -> 30
                monthsWith31.contains(newVal) -> 31
                else -> 29
            }
            // If only the month is moved, the day defaults to "1" so both parts count as set and
            // the field shows a full date.
            if (selectedDay.isEmpty()) {
                selectedDay = "1"
            }
            view.findViewById<EditText>(R.id.editTextBirthday).setText("$selectedMonth $selectedDay")
        }

        dayPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            if (selectedMonth.isEmpty()) {
                selectedMonth = months.first()
            }
            selectedDay = newVal.toString()

            view.findViewById<EditText>(R.id.editTextBirthday).setText("$selectedMonth $selectedDay")
        }

        // The range is set after the listeners are attached, and setting the range does not invoke
        // the value listener.
        dayPicker.minValue = 1
        dayPicker.maxValue = 31
        dayPicker.wrapSelectorWheel = false
    }

    private fun getBirthDate(): String? {
        return if (selectedMonth.isNotEmpty() && selectedDay.isNotEmpty()) {
            // The date is read from the pickers rather than the strings. With March, picker value
            // 2, and day 7, this gives "1900-03-07". The year is fixed because only month and day
            // are collected.
            val month = monthPicker.value + 1
            val day = dayPicker.value
            "1900-" +
                    (if (month < 10) "0$month" else { "$month" }) +
                    "-" +
                    (if (day < 10) "0$day" else { day.toString() })
        }
        else null
    }

    fun submitBirthday() {
        val birthDate = getBirthDate()
        if (birthDate == null) {
            Toast.makeText(context!!,"Please enter a valid birthday.",Toast.LENGTH_SHORT).show()
            return
        }
        showProgressWithMessage("Saving Birthday. Please wait...")
        // The work is subscribed on the computation scheduler and observed on the main thread, so
        // hideProgress, the toasts and goBack run on the UI thread.
        updateDisposable = apiService.updateUser(UpdateUserRequest(prefs.user.first_name, prefs.user.last_name,  getBirthDate(), prefs.token))
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ response: UserResponse? ->
                if (response != null) {
                    hideProgress()
                    // If the response carries no user, the stored user is left unchanged, but the
                    // success toast and goBack still run.
                    if (response.user != null) {
                        prefs.user = response.user
                    }
                    Toast.makeText(context!!,"Your birthday was updated!",Toast.LENGTH_LONG).show()
                    goBack()
                }
            }, { onError: Throwable ->
                hideProgress()
                // On failure the fragment stays open with the progress hidden, so the user can
                // submit again.
                println(onError)
                Toast.makeText(context!!,onError.localizedMessage,Toast.LENGTH_LONG).show()
            })
    }

    override fun onDestroyView() {
        // A request still running is dropped, and the progress it showed is hidden with it.
        if (updateDisposable?.isDisposed == false) {
            updateDisposable?.dispose()
            hideProgress()
        }
        super.onDestroyView()
    }
}
