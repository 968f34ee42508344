/*
 * Base fragment that handles back navigation through the fragment back stack, routes progress
 * display to a MainActivity host, hides the keyboard when its view is touched, and builds alert
 * dialogs. The empty drive and visibility hooks are for subclasses to override. goBack calls
 * didBecomeVisible on the fragment that is last in the manager's list after popping.
 */
package com.seltemex.picturekeeperlibrary.main

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

open class BaseFragment: Fragment() {

    open fun goBack() {
        val fm = fragmentManager
        // Counts back stack entries; -1 means no fragment manager.
        val backStackEntryCount = fm?.backStackEntryCount ?: -1
        // With entries, pops one and notifies the last listed fragment; otherwise the back press
        // goes to a MainActivity host, and other hosts see nothing.
        if (backStackEntryCount != -1 && backStackEntryCount > 0) {
            fragmentManager!!.popBackStack()
            val baseFragment = fragmentManager!!.fragments.last() as? BaseFragment
            baseFragment?.didBecomeVisible()
        } else {
            (activity as? MainActivity)?.onBackPressed()
        }

    }

    /**
     * Only a MainActivity host reacts; the message goes to its progress mode.
     */
    open fun showProgressWithMessage(message: String) {

        (activity as? MainActivity)?.showProgressDialogWithMessage(message)
    }

    open fun hideProgress() {
        (activity as? MainActivity)?.dismissProgressDialog()
    }

    fun hideKeyboardIfNeeded() {
        // Only when attached to an activity and the view exists:
        activity?.let { activity ->
            view?.let { view ->
                view.clearFocus()
                activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    // Alert Dialog
    fun showAlertDialog(dialogBuilder: AlertDialog.Builder.() -> Unit) {
        // Returns without showing anything when the fragment has no context, such as when
        // detached.
        val context = context ?: return
        val builder = AlertDialog.Builder(context)
        builder.dialogBuilder()
        val dialog = builder.create()
        dialog.show()
    }

    fun AlertDialog.Builder.positiveButton(text: String = "Okay", handleClick: (Int) -> Unit = {}) {
        this.setPositiveButton(text) { _, which -> handleClick(which)}
    }

    fun AlertDialog.Builder.negativeButton(text: String = "Cancel", handleClick: (Int) -> Unit = {}) {
        this.setNegativeButton(text) { _, which -> handleClick(which)}
    }

    // override
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Touches on the root view hide the keyboard; returning true consumes the event.
        view.setOnTouchListener { _, _ ->
            hideKeyboardIfNeeded()
            true
        }

    }

    /**
     * Empty hooks; they do nothing unless a subclass overrides them.
     */
    open fun driveIsReady() {

    }

    open fun driveDidDisconnect() {

    }

    open fun didBecomeVisible() {

    }

    open fun didBecomeInvisible() {

    }

}
