/*
 * Shows the sign-in screen, checks the typed email and password, and sends them to the sign-in
 * API. On success it stores the returned user and token and moves the host to its home screen. The
 * entry points are newInstance, which puts the animation flag into the arguments, and
 * onViewCreated, which wires every button. The host activity must be an AccountActivity: the
 * account buttons and a successful sign-in cast to it. Terms and privacy links and the
 * forgot-password button open a WebFragment in a child container, which stays on the back stack.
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
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.labo.kaji.fragmentanimations.FlipAnimation
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.api.ApiService
import com.seltemex.picturekeeperlibrary.api.model.SignInUserRequest
import com.seltemex.picturekeeperlibrary.api.model.UserResponse
import com.seltemex.picturekeeperlibrary.main.BaseActivity
import com.seltemex.picturekeeperlibrary.main.BaseFragment
import com.seltemex.picturekeeperlibrary.main.WebFragment
import com.seltemex.picturekeeperlibrary.prefs
import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.getTAG
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Argument key that newInstance writes and onCreate reads, so the flip-animation choice survives
 * fragment re-creation.
 */
private const val ARG_SHOULD_ANIMATE = "ARG_SHOULD_ANIMATE"

class SignInFragment : BaseFragment() {
    /**
     * Assigned in initUI before setLinksClickable runs, since setLinksClickable writes the styled
     * policy text into it.
     */
    private lateinit var textViewPolicy: TextView

    /**
     * Stays false when the fragment has no arguments; onCreateAnimation reads it on each
     * transition.
     */
    private var shouldAnimate = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            shouldAnimate = it.getBoolean(ARG_SHOULD_ANIMATE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sign_in, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)
    }

    /**
     * Looks up every view once and wires its listener; the fields are read only when a button is
     * pressed, so later edits are used.
     */
    private fun initUI(view: View) {
        val email : EditText = view.findViewById(R.id.editTextEmail)
        val password : EditText = view.findViewById(R.id.editTextPassword)
        val buttonSignIn : ImageButton = view.findViewById(R.id.buttonSignIn)
        val buttonForgotPassword : Button = view.findViewById(R.id.buttonForgotPassword)

        textViewPolicy = view.findViewById(R.id.textViewPrivacyMessage)
        val buttonNoAccount: Button = view.findViewById(R.id.buttonNoAccount)
        // The no-account and sign-up buttons both call flip on the host, which fails with a cast
        // error under any other activity type.
        buttonNoAccount.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                (activity as AccountActivity).flip()
            }
        })
        val buttonSignUp : Button = view.findViewById(R.id.buttonSignUp)
        buttonSignUp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                (activity as AccountActivity).flip()
            }
        })
        buttonSignIn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val userEmail = email.text.toString()
                val userPassword = password.text.toString()
                signInUser(userEmail, userPassword)
            }
        })
        buttonForgotPassword.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                forgotPassword()
            }
        })
        // Must run after textViewPolicy is assigned above.
        setLinksClickable()
    }

    private fun forgotPassword() {
        val url = getString(R.string.url_forgot_password)
        // Opened with an empty title, which also becomes the fragment tag.
        openURL(url, "")
    }

    /**
     * The email is checked before the password, so an invalid email shows only the email message
     * even if the password is also short.
     */
    private fun signInUser(email : String, password : String) {
        if (isValidEmail(email)) {
            // A five-character password such as "abc12" gets the toast and no request is sent; six
            // or more characters passes.
            if (password.length < 6) {
                Toast.makeText(context, "Password must be at least 6 characters", Toast.LENGTH_SHORT).show()
            } else {
                makeSignInRequest(email, password)
            }
        } else {
            Toast.makeText(context, "Please enter a valid email address", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * An empty string fails the isEmpty check before the pattern runs; otherwise the whole string
     * must match the platform email pattern.
     */
    private fun isValidEmail(target: String): Boolean
        =!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches()

    private fun setLinksClickable() {
        val policyMessage = getString(R.string.account_privacy_message)
        val ssb = SpannableString(getString(R.string.account_privacy_message))
        val tos = getString(R.string.account_terms_of_service)
        val policy = getString(R.string.account_privacy_policy)
        // The terms and policy phrases must appear word for word in the message, because setSpan
        // uses these offsets directly; indexOf gives -1 when a phrase is missing.
        val startTOS = policyMessage.indexOf(tos)
        val startPolicy = policyMessage.indexOf(policy)

        val clickableSpanTOS: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                val url = getString(R.string.url_terms_of_service)
                openURL(url, "Terms of Service")
            }

            // Overrides the default link styling so both links are underlined and drawn in the
            // dark grey colour instead of the theme link colour.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = ContextCompat.getColor(activity!!, R.color.pk_dark_grey)
            }
        }

        val clickableSpanPolicy: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                val url = getString(R.string.url_privacy_policy)
                openURL(url, "Privacy Policy")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = ContextCompat.getColor(activity!!, R.color.pk_dark_grey)
            }
        }

        ssb.setSpan(clickableSpanTOS, startTOS, startTOS + tos.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(clickableSpanPolicy, startPolicy, startPolicy + policy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textViewPolicy.setLinksClickable(true)
        // Without LinkMovementMethod the TextView does not send taps to the ClickableSpans.
        textViewPolicy.setMovementMethod(LinkMovementMethod.getInstance())
        textViewPolicy.setText(ssb, TextView.BufferType.SPANNABLE)
    }

    /**
     * Hides the keyboard first, then adds a WebFragment over R.id.fragment_container, tagged with
     * the title. Because it is added rather than replaced and put on the back stack, pressing back
     * removes it and shows the sign-in form again.
     */
    fun openURL(url : String, title: String) {
        hideKeyboardIfNeeded()
        childFragmentManager.beginTransaction()
                .add(R.id.fragment_container, WebFragment.newInstance(url, title), title)
                .addToBackStack(null)
                .commit()
    }

    /**
     * The progress dialog stays up until one of the two callbacks below dismisses it.
     */
    private fun makeSignInRequest(email: String, password: String) {
        (activity as AccountActivity).showProgressDialogWithMessage("")
        ApiService.create().signIn(SignInUserRequest(email, password,
                prefs.oneSignalId))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<UserResponse> { accountResponse ->
                    (activity as? BaseActivity)?.let { activity ->
                        activity.dismissProgressDialog()
                        accountResponse?.let { account ->
                            LogTools.logMessage("Success", account.status)
                            // The status is compared ignoring case, so "SUCCESS" also counts; any
                            // other status shows the server message in a toast.
                            if (account.status.equals("success", true)) {
                                // The session is stored only when both user and token are present;
                                // if either is missing nothing is saved.
                                account.user?.let { user ->
                                    account.token?.let { token ->
                                        prefs.user = user
                                        prefs.userLoggedIn = true
                                        prefs.password = password
                                        prefs.token = token
                                        PhoneHomeData.getInstance().setBoolValue("is_sign_in_successful", true)
                                    }
                                }
                                (activity as AccountActivity).goHome()
                            } else {
                                val toast = Toast.makeText(
                                        activity,
                                        "Failed to sign in " + account.message,
                                        Toast.LENGTH_SHORT
                                )
                                toast.show()
                            }
                        }
                    }
                },
                        Consumer<Throwable> { throwable ->
                            (activity as? BaseActivity)?.apply {
                                this.dismissProgressDialog()
                                LogTools.logMessage(getTAG(this@SignInFragment), throwable.message ?: "unknown error")
                                val toast = Toast.makeText(
                                        this,
                                        throwable.localizedMessage,
                                        Toast.LENGTH_LONG)
                                toast.show()
                            }
                        })
    }

    companion object {
        /**
         * Use this factory rather than the constructor so the animation flag is put in the
         * arguments bundle.
         */
        @JvmStatic fun newInstance(shouldAnimate: Boolean) = SignInFragment().apply {
            arguments = Bundle().apply {
                putBoolean(ARG_SHOULD_ANIMATE, shouldAnimate)
            }
        }
    }

    /**
     * The flip animation replaces the default transition for both entering and leaving, but only
     * when the fragment was created with shouldAnimate true.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        if (shouldAnimate) {
            return FlipAnimation.create(3, enter, 350)
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }
}
