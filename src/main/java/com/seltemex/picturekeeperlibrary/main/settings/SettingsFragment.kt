/*
 * Shows the settings screen and sends each option to where it leads. The layout is inflated in
 * onCreateView, and once the view exists onViewCreated hooks each text button and its matching
 * image button to the same click handler. Help, account, special offers and user guide add new
 * fragments through the host MainActivity. Restore and sign-out first ask for confirmation in an
 * alert dialog, and a confirmed sign-out sends a logout request, clears the stored session and
 * restarts onboarding.
 */
package com.seltemex.picturekeeperlibrary.main.settings

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.api.ApiService
import com.seltemex.picturekeeperlibrary.api.model.LogoutUserRequest
import com.seltemex.picturekeeperlibrary.prefs
import com.seltemex.picturekeeperlibrary.main.BaseFragment
import com.seltemex.picturekeeperlibrary.main.MainActivity
import com.seltemex.picturekeeperlibrary.main.WebFragment
import com.seltemex.picturekeeperlibrary.main.onboarding.IntroActivity
import com.seltemex.picturekeeperlibrary.main.settings.restore.RestoreFragment
import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.Tools
import com.seltemex.picturekeeperlibrary.utils.TAG
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettingsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    /**
     * requireView throws IllegalStateException when there is no view, so this must run only after
     * onCreateView has returned one, which is why it is called from onViewCreated.
     */
    private fun initUI() {
        requireView().findViewById<Button>(R.id.buttonHelp).setOnClickListener { helpClick() }
        requireView().findViewById<ImageButton>(R.id.imageButtonHelp).setOnClickListener { helpClick() }
        requireView().findViewById<Button>(R.id.buttonSpecialOffers).setOnClickListener { specialOffersClick() }
        requireView().findViewById<ImageButton>(R.id.imageButtonSpecialOffers).setOnClickListener { specialOffersClick() }
        requireView().findViewById<Button>(R.id.buttonUserGuide).setOnClickListener { userGuideClick() }
        requireView().findViewById<ImageButton>(R.id.imageButtonUserGuide).setOnClickListener { userGuideClick() }
        requireView().findViewById<Button>(R.id.buttonRestore).setOnClickListener { restoreClick() }
        requireView().findViewById<ImageButton>(R.id.imageButtonRestore).setOnClickListener { restoreClick() }
        requireView().findViewById<Button>(R.id.buttonSignOut).setOnClickListener { signOutClick() }
        requireView().findViewById<ImageButton>(R.id.imageButtonSignOut).setOnClickListener { signOutClick() }
        requireView().findViewById<Button>(R.id.buttonAccount).setOnClickListener { accountClick() }
        requireView().findViewById<ImageButton>(R.id.imageButtonAccount).setOnClickListener { accountClick() }
    }

    /**
     * The hard cast assumes the host is MainActivity and throws ClassCastException otherwise,
     * while userGuideClick uses a safe cast and does nothing in that case.
     */
    private fun helpClick() {
        (activity as MainActivity).addFragment(HelpFragment(), "helpFragment", false)
    }

    private fun specialOffersClick() {
        (activity as MainActivity).addFragment(WebFragment.newInstance(getString(R.string.url_additional_drive), ""),
            "webFragment", false)
    }

    /**
     * Of the shown addFragment calls, this is the only one that passes true as the third argument;
     * the others pass false.
     */
    private fun userGuideClick() {
        (activity as? MainActivity)?.addFragment(WebFragment.newInstance(getString(R.string.url_user_guide), "FAQ"),
            "webFragment", true)
    }

    private fun restoreClick() {
        LogTools.logMessage(this.TAG, "User tapped Restore")
        // The flag is set before the dialog appears, so it is recorded even when the user then
        // taps Back.
        PhoneHomeData.getInstance().setBoolValue("is_restore_clicked", true)
        showAlertDialog {
            setTitle(getString(R.string.common_attention))
            // Picks one of two confirmation messages depending on whether Tools.isChromeOS reports
            // true.
            setMessage(if (Tools.isChromeOS()) getString(R.string.confirm_restore_google) else getString(R.string.confirm_restore))
            positiveButton (getString(R.string.common_got_it)) {
                (activity as MainActivity).addFragment(RestoreFragment.newInstance("Backups"), "restoreFragment", false)
            }
            negativeButton (getString(R.string.common_back))
        }
    }

    private fun signOutClick() {
        showAlertDialog {
            setTitle(getString(R.string.common_attention))
            setMessage(getString(R.string.options_sign_out_confirm))
            positiveButton (getString(R.string.common_yes)) { signOutUser() }
            negativeButton (getString(R.string.common_no))
        }
    }

    private fun accountClick() {
        (activity as MainActivity).addFragment(ManageAccountFragment(), "manageAccountFragment", false)
    }

    /**
     * The logout call is enqueued and runs asynchronously, and its result is not acted on beyond
     * logging a failure. The local session is cleared and onboarding starts straight away, so
     * sign-out does not wait for the network call.
     */
    internal fun signOutUser() {
        // oneSignalId and token are read here, before prefs.logoutUser runs below, so the request
        // is built from the session that is being ended.
        ApiService.create().logoutUser(LogoutUserRequest(prefs.oneSignalId, prefs.token)).enqueue(object: Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
            }
            override fun onFailure(call: Call<Void>, t: Throwable) {
                Log.e(this.TAG, "Logout failed")
            }
        })
        PhoneHomeData.getInstance().setBoolValue("is_sign_out_clicked", true)
        prefs.logoutUser()
        // activity!! throws NullPointerException if the fragment is no longer attached when the
        // dialog's Yes button fires.
        val intent = Intent(activity!!, IntroActivity::class.java)
        // Start onboarding in a fresh task, dropping the current back stack
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }
}
