/*
 * Runs the sign-up screen of the account flow. It collects email, name, password and an optional
 * month-and-day birthday, checks them locally and posts them through ApiService. On a success
 * reply it stores the session in prefs and asks AccountActivity to go home. The two NumberPicker
 * listeners share selectedMonth and selectedDay, which feed both the birthday text field and
 * getDate. The shouldAnimate argument, read in onCreate, decides whether fragment transitions use
 * a flip animation, and the policy text opens WebFragment pages in a child fragment.
 */
package com.seltemex.picturekeeperlibrary.main.onboarding

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.labo.kaji.fragmentanimations.FlipAnimation
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.api.ApiService
import com.seltemex.picturekeeperlibrary.api.model.SignUpUserRequest
import com.seltemex.picturekeeperlibrary.main.BaseActivity
import com.seltemex.picturekeeperlibrary.main.BaseFragment
import com.seltemex.picturekeeperlibrary.main.WebFragment
import com.seltemex.picturekeeperlibrary.prefs
import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.getTAG

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.DateFormatSymbols

/**
 * Bundle key that newInstance writes and onCreate reads, so both must use this same constant.
 */
private const val ARG_SHOULD_ANIMATE = "ARG_SHOULD_ANIMATE"

class SignUpFragment : BaseFragment() {
    private lateinit var textViewPolicy: TextView
    /**
     * Stays false unless the arguments say otherwise, so a fragment created without newInstance
     * uses the default transition.
     */
    private var shouldAnimate = false

    // make the date
    var months: Array<String> = DateFormatSymbols().months.filter { it.isNotEmpty() }.toTypedArray()
    /**
     * Zero-based month indices matching the positions in months and the month picker values, so 0
     * is January and 11 is December.
     */
    var monthsWith31 = intArrayOf(0, 2, 4, 6, 7, 9, 11)
    var monthsWith30 = intArrayOf(3, 5, 8, 10)
    /**
     * Both stay empty until the user moves a picker; getDate treats an empty value as no birthday
     * given.
     */
    var selectedMonth = ""
    var selectedDay = ""

    companion object {
        @JvmStatic
        fun newInstance(shouldAnimate : Boolean) =
                SignUpFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean(ARG_SHOULD_ANIMATE, shouldAnimate)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            shouldAnimate = it.getBoolean(ARG_SHOULD_ANIMATE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sign_up, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)
    }

    /**
     * Wires every control on the inflated view; it runs from onViewCreated, so requireView()
     * already returns this same view.
     */
    private fun initUI(view : View) {

        textViewPolicy = view.findViewById(R.id.textViewPrivacyMessage)

        // Both the sign-in and existing-account buttons call AccountActivity.flip(), so this
        // fragment must be hosted by AccountActivity or the cast throws.
        requireView().findViewById<Button>(R.id.buttonSignIn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val mainActivity = activity as AccountActivity
                mainActivity.flip()
            }
        })

        view.findViewById<Button>(R.id.buttonExistingAccount).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val mainActivity = activity as AccountActivity
                mainActivity.flip()
            }
        })

        // Reads all five fields at tap time and leaves every check to signUpUser.
        requireView().findViewById<ImageButton>(R.id.buttonSignUp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val email = requireView().findViewById<EditText>(R.id.editTextEmail).text.toString()
                val firstName = requireView().findViewById<EditText>(R.id.editTextFirstName).text.toString()
                val lastName = requireView().findViewById<EditText>(R.id.editTextLastName).text.toString()
                val password = requireView().findViewById<EditText>(R.id.editTextPassword).text.toString()
                val passwordConfirm = requireView().findViewById<EditText>(R.id.editTextConfirmPassword).text.toString()

                signUpUser(email, firstName, lastName, password, passwordConfirm)
            }
        })

        setLinksClickable()

        val month_picker = requireView().findViewById<NumberPicker>(R.id.month_picker)
        // The picker shows month names while its value stays an index from 0 to months.size-1,
        // which getDate later turns into a month number.
        month_picker.displayedValues = months
        month_picker.minValue = 0
        month_picker.maxValue = months.size-1
        month_picker.wrapSelectorWheel = false

        // Tapping the birthday field shows the picker panel instead of typing; the keyboard is
        // hidden first so it does not cover the panel.
        requireView().findViewById<EditText>(R.id.editTextBirthday).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                hideKeyboardIfNeeded()

                val view = requireView().findViewById<LinearLayout>(R.id.datePicker)
                view.visibility = View.VISIBLE
            }
        })

        // OK only hides the panel; the chosen values are already stored by the picker listeners.
        requireView().findViewById<Button>(R.id.datePickerOkButton)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val view = requireView().findViewById<LinearLayout>(R.id.datePicker)
                        view.visibility = View.GONE
                    }
                })

        month_picker.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
            override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
                selectedMonth = months[newVal]
                val day_picker = requireView().findViewById<NumberPicker>(R.id.day_picker)
                // Limits the days for the chosen month; index 1, which is in neither list, gets
                // 29, so choosing February gives 1 to 29.
                day_picker.maxValue = when (newVal) {
                    in monthsWith30 -> 30
                    in monthsWith31 -> 31
                    else -> 29
                }
                // Moving only the month still fills the field with a whole date, for example
                // "March 1".
                if (selectedDay.isEmpty()) {
                    selectedDay = "1"
                }
                requireView().findViewById<EditText>(R.id.editTextBirthday).setText("$selectedMonth $selectedDay")

            }
        })

        val day_picker = requireView().findViewById<NumberPicker>(R.id.day_picker)
        day_picker.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
            override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
                // Moving only the day falls back to the first month name, so the field reads like
                // "January 15".
                if (selectedMonth.isEmpty()) {
                    selectedMonth = months.first()
                }
                selectedDay = newVal.toString()
                requireView().findViewById<EditText>(R.id.editTextBirthday).setText("$selectedMonth $selectedDay")
            }
        })
        // Range is set after the listener is attached; until a month is chosen every month allows
        // up to 31 days.
        day_picker.minValue = 1
        day_picker.maxValue = 31
        day_picker.wrapSelectorWheel = false


    }

    /**
     * Returns null until both pickers have been moved. Otherwise it builds a date with a fixed
     * year from the picker values: month index 2 and day 7 give "1900-03-07".
     */
    private fun getDate(): String? {
        if (selectedMonth.isEmpty() || selectedDay.isEmpty()) return null
        // The picker index is zero-based, so one is added to get the calendar month.
        val month = requireView().findViewById<NumberPicker>(R.id.month_picker).value+1
        val day = requireView().findViewById<NumberPicker>(R.id.day_picker).value

        return "1900-${if (month < 10) "0$month" else "$month"}-${if (day < 10) "0$day" else "$day"}"
    }

    /**
     * Runs the checks in order and stops at the first failure with a toast, so only one message
     * shows per tap; the request is sent only if all pass.
     */
    private fun signUpUser(email: String,
                    firstName: String,
                    lastName: String,
                    password: String,
                    passwordConfirm: String){
        if (!isValidEmail(email)) {
            Toast.makeText(context, getString(R.string.account_invalid_email), Toast.LENGTH_SHORT).show()
            return
        }
        // Trimming means names made only of spaces count as blank.
        if (firstName.trim().isEmpty() || lastName.trim().isEmpty()){
            Toast.makeText(context, getString(R.string.account_blank_field), Toast.LENGTH_SHORT).show()
            return
        }

        // Only length is checked: "abc12" (5 characters) is rejected while "abcdef" is accepted.
        if (password.length < 6){
            Toast.makeText(context, getString(R.string.account_invalid_password), Toast.LENGTH_SHORT).show()
            return
        }

        if (password != passwordConfirm) {
            Toast.makeText(context, getString(R.string.account_mismatch_password), Toast.LENGTH_SHORT).show()
            return
        }

        makeSignUpRequest(email, firstName, lastName, password)
    }

    /**
     * The empty check comes before the pattern match, so an empty field gives false without
     * running the regex.
     */
    private fun isValidEmail(target: CharSequence): Boolean {
        return if (TextUtils.isEmpty(target)) {
            false
        } else {
            Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }

    /**
     * Shows the progress dialog before the call; both the success and error callbacks dismiss it,
     * but only while a BaseActivity is still attached.
     */
    private fun makeSignUpRequest(email: String,
                                  firstName: String,
                                  lastName: String,
                                  password: String) {
        (activity as AccountActivity).showProgressDialogWithMessage("")
        // The request carries getDate(), which may be null, and the stored OneSignal id; the work
        // runs off the main thread and the results come back on it so the callbacks can touch
        // views.
        ApiService.create().signUp(SignUpUserRequest(email,
                password,
                firstName,
                lastName,
                getDate(),
                prefs.oneSignalId))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // If the fragment has lost its activity by the time the reply arrives, the
                    // cast gives null and the whole reply is dropped.
                    val activity = activity as? BaseActivity
                    if (activity != null) {
                        activity.dismissProgressDialog()
                        if (it != null) {
                            // if it was successful we get the user response
                            if (it.status.equals("success", true) ) {
                                // Prefs are filled only when both user and token are present, but
                                // goHome is still called on any success status.
                                if ((it.user != null) && (it.token != null)){
                                    // setup our prefs with user, token and password
                                    prefs.user = it.user
                                    prefs.userLoggedIn = true
                                    prefs.password = password
                                    prefs.token = it.token

                                    // phone home data
                                    PhoneHomeData.getInstance().setBoolValue("is_account_created", true)
                                }
                                (activity as AccountActivity).goHome()
                            } else {
                                // A non-success status keeps the user on this screen with the
                                // server message shown.
                                Toast.makeText(context,
                                        "Failed to create account ${it.message}",
                                        Toast.LENGTH_SHORT).show()
                                LogTools.logMessage("Success", "Failed to sign up user ${it.message}")
                            }
                        }
                    }
                },
                {
                    // Network or parse failures arrive here; they are logged and shown, and the
                    // form stays filled so the user can retry.
                    val activity = activity as? BaseActivity
                    if (activity != null) {
                        activity.dismissProgressDialog()
                        LogTools.logMessage(
                                this.getTAG(),
                                it.message ?: "Unknown error"
                        )
                        Toast.makeText(activity, it.localizedMessage, Toast.LENGTH_LONG).show()
                    }
                }
                )
    }

    /**
     * Turns the terms and privacy phrases inside the privacy message into tappable spans that open
     * the matching web page.
     */
    private fun setLinksClickable() {
        val message: String = getString(R.string.account_privacy_message)
        // Built from the same string as message, so offsets found in message apply to this span
        // text.
        val wordTwoToSpan: Spannable = SpannableString(getString(R.string.account_privacy_message))

        val termsOfServiceClickListener: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openURL(getString(R.string.url_terms_of_service), "Terms of Service")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                // Draws both links underlined in the same dark grey, overriding the default link
                // colour.
                ds.color = ContextCompat.getColor(activity!!, R.color.pk_dark_grey);
            }
        }
        val privacyPolicyClickListener: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openURL(getString(R.string.url_privacy_policy), "Privacy Policy")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = ContextCompat.getColor(activity!!, R.color.pk_dark_grey);
            }
        }

        val terms = getString(R.string.account_terms_of_service)
        val policy = getString(R.string.account_privacy_policy)
        // Each span covers the first place its phrase appears in the message, so the message
        // string must contain both phrase strings exactly.
        val startTermsSpan: Int = message.indexOf(terms)
        val startPolicySpan: Int = message.indexOf(policy)

        wordTwoToSpan.setSpan(termsOfServiceClickListener, startTermsSpan, startTermsSpan + terms.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        wordTwoToSpan.setSpan(privacyPolicyClickListener, startPolicySpan, startPolicySpan + policy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        textViewPolicy.setLinksClickable(true)
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan, so the
        // links would not respond.
        textViewPolicy.setMovementMethod(LinkMovementMethod.getInstance())
        textViewPolicy.setText(wordTwoToSpan, TextView.BufferType.SPANNABLE)

    }

    /**
     * Adds WebFragment on top of this screen inside R.id.fragment_container through the child
     * fragment manager; putting it on the back stack lets Back remove it and return to the form.
     */
    fun openURL(url: String, title: String) {
        hideKeyboardIfNeeded()
        val transaction = childFragmentManager.beginTransaction()
        transaction
            .add(R.id.fragment_container, WebFragment.newInstance(url, title))
            .addToBackStack(null)
            .commit()
    }

    /**
     * Both entering and leaving use the flip when the flag is set; otherwise the framework default
     * from the superclass is used.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return if (shouldAnimate) {
            // if we have a card to flip, we do so
            FlipAnimation.create(3, enter, 350)
        } else {
            super.onCreateAnimation(transit, enter, nextAnim)
        }
    }
}
