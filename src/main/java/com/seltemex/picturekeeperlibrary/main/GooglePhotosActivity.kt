/*
 * Signs the user in with Google, asking for Photos library access and a server auth code, then
 * exchanges that code for an access token through ApiService. googleLogin launches the sign-in
 * screen, and onActivityResult picks up its result under request code 434 and hands the code to
 * getAccessToken. The result, a token or null when the exchange fails, goes to
 * googleLoginDidComplete, which by default broadcasts it locally to listening fragments.
 */
package com.seltemex.picturekeeperlibrary.main

import android.content.Intent
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.api.ApiService
import com.seltemex.picturekeeperlibrary.api.model.GetGoogleAccessTokenRequest
import com.seltemex.picturekeeperlibrary.api.model.GetGoogleAccessTokenResponse
import com.seltemex.picturekeeperlibrary.utils.getTAG
import com.seltemex.picturekeeperlibrary.utils.LogTools

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class GooglePhotosActivity : BaseActivity() {

    fun googleLogin() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestScopes(Scope("https://www.googleapis.com/auth/photoslibrary"))
            .requestServerAuthCode(getString(R.string.google_client_id))
            .requestEmail()
            .build()

        val client = GoogleSignIn.getClient(this.applicationContext, gso)
        // Request code 434 is only a key that matches this launch to the check in
        // onActivityResult, so both places must change together.
        startActivityForResult(client.signInIntent, 434)
    }

    private fun getAccessToken(code: String) {
        showProgressDialogWithMessage("Loading. Please wait...")

        // Sends the code together with the client id and secret from resources. The request runs
        // off the main thread while its callbacks run on the main thread, so they can touch the
        // dialog and show a toast.
        ApiService.create()
            .getAccessToken(GetGoogleAccessTokenRequest(
                code,
                getString(R.string.google_client_id),
                getString(R.string.google_client_secret)
            ))
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response: GetGoogleAccessTokenResponse? ->
                    if (response != null) {
                        dismissProgressDialog()
                        googleLoginDidComplete(response.access_token)
                    }
                },
                { error: Throwable ->
                    dismissProgressDialog()
                    LogTools.logMessage(
                        this.getTAG(),
                        error.message ?: "unknown error"
                    )
                    Toast.makeText(
                        applicationContext,
                        "Unable to access Google Photos",
                        Toast.LENGTH_LONG
                    ).show()
                    // Reporting a null token lets whoever is waiting on the login stop waiting.
                    googleLoginDidComplete(null)
                }
            )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == 434) {
            try {
                // A failed sign-in throws ApiException and is only logged, so
                // googleLoginDidComplete is not called. A missing account or server auth code also
                // ends here without any callback.
                val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
                account?.serverAuthCode?.let { this.getAccessToken(it) }
            } catch (e: ApiException) {
                LogTools.logMessage(this.getTAG(), "signInResult:failed code=" + e.statusCode)
            }
        }
    }

    /**
     * A subclass that overrides this without calling super stops the broadcast, so fragments
     * listening for BROADCAST_GOOGLE_LOGIN with the EXTRA_GOOGLE_TOKEN extra receive nothing.
     */
    open fun googleLoginDidComplete(accessToken: String?) {
        // Override in subclasses as needed.
        // Notify fragments who are waiting for the response.
        val intent = Intent("BROADCAST_GOOGLE_LOGIN")
        intent.putExtra("EXTRA_GOOGLE_TOKEN", accessToken)
        LocalBroadcastManager.getInstance(this.applicationContext).sendBroadcast(intent)
    }
}
