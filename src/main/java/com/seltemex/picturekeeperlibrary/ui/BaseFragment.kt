/*
 * Screens override the open properties to describe their bars and insets, and use the helpers for
 * dialogs, the activity's progress overlay and the soft keyboard. At most one dialog per screen is
 * tracked in alertDialog, so showing a new one closes the old.
 */
package com.seltemex.picturekeeperlibrary.ui

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.seltemex.picturekeeperlibrary.R

/**
 * The base of the app's screens. Each screen tells MainActivity how to draw the system bars and
 * the bottom navigation bar while it is visible, and gets the shared dialog, progress and
 * keyboard helpers.
 */
open class BaseFragment : Fragment() {

    /**
     * With UNCHANGED, a screen that doesn't override this leaves the bar as it was.
     */
    open var bottomNavigationViewVisibility = BottomNavigationViewVisibility.UNCHANGED

    @ColorRes
    open var statusBarColor: Int = R.color.pk_off_white
    open var isStatusBarColorLight: Boolean = true

    @ColorRes
    open var navigationBarColor: Int = R.color.pk_off_white
    open var isNavigationBarColorLight: Boolean = true

    /** Whether the activity's root view is padded by the status bar and navigation bar. */
    open var applySystemTopInset: Boolean = true
    open var applySystemBottomInset: Boolean = true

    /** The dialog a screen shows through [showAlertDialog] or builds itself; kept to dismiss it. */
    var alertDialog: AlertDialog? = null

    /** Builds and shows a dialog; the lambda gets the builder both as receiver and as argument. */
    fun showAlertDialog(dialogBuilder: AlertDialog.Builder.(AlertDialog.Builder) -> Unit) {
        // Nothing is shown once the fragment is detached, because the builder needs a Context.
        val context = context ?: return
        alertDialog?.dismiss()
        AlertDialog.Builder(context, R.style.MyAlertDialogTheme).apply {
            // The caller's lambda sets the title, message and buttons, for example through the
            // button extensions below, before create is called.
            dialogBuilder(this)
            // create builds the dialog without showing it; keeping the reference lets the next
            // call, or the screen, dismiss it.
            alertDialog = create()
            alertDialog?.show()
        }
    }

    /**
     * The listener drops the DialogInterface and passes on only which, the button's constant.
     */
    fun AlertDialog.Builder.positiveButton(text: String = "Okay", handleClick: (which: Int) -> Unit = {}) {
        setPositiveButton(text) { _, which -> handleClick(which) }
    }

    fun AlertDialog.Builder.negativeButton(text: String = "Cancel", handleClick: (which: Int) -> Unit = {}) {
        setNegativeButton(text) { _, which -> handleClick(which) }
    }

    fun AlertDialog.Builder.neutralButton(text: String = "Cancel", handleClick: (which: Int) -> Unit = {}) {
        setNeutralButton(text) { _, which -> handleClick(which) }
    }

    @JvmName("positiveButtonOf")
    fun positiveButton(builder: AlertDialog.Builder, text: String = "Okay", handleClick: (which: Int) -> Unit = {}) =
        builder.positiveButton(text, handleClick)

    @JvmName("negativeButtonOf")
    fun negativeButton(builder: AlertDialog.Builder, text: String = "Cancel", handleClick: (which: Int) -> Unit = {}) =
        builder.negativeButton(text, handleClick)

    @JvmName("neutralButtonOf")
    fun neutralButton(builder: AlertDialog.Builder, text: String = "Cancel", handleClick: (which: Int) -> Unit = {}) =
        builder.neutralButton(text, handleClick)

    /** Shows the activity's progress overlay; screens with their own overlay override this. */
    open fun showProgressView(message: String = "", withDelay: Boolean = false) {
        (activity as? BaseActivity)?.showProgressDialogWithMessage(message, withDelay)
    }

    /**
     * Both overlay helpers do nothing unless the host is a BaseActivity.
     */
    open fun dismissProgressView() {
        (activity as? BaseActivity)?.dismissProgressDialog()
    }

    /** Focuses view and opens the keyboard for it. */
    fun showKeyboard(view: View) {
        // showSoftInput acts only on the focused view, so focus comes first.
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboardIfNeeded() {
        val activity = activity ?: return
        val view = view ?: return
        view.clearFocus()
        // The window mode keeps the keyboard hidden when the window regains focus, and it stays
        // set after this screen leaves; the call below closes the keyboard now.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
