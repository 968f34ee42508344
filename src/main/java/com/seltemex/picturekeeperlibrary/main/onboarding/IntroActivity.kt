/*
 * Serves as the launch screen and routes the user. Duplicate launcher starts finish at once.
 * Otherwise it requests storage permission, which turns on disk logging when granted, and wires
 * the buttons. It then forwards to AgreementActivity if the agreement is not accepted, or to the
 * main screen if someone is signed in. If neither applies it stays, and its buttons open
 * AccountActivity with a "fragment" extra choosing sign-up or sign-in. PhoneHomeData records
 * sign-in state and button taps.
 */
package com.seltemex.picturekeeperlibrary.main.onboarding

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import com.orhanobut.logger.CsvFormatStrategy
import com.orhanobut.logger.DiskLogAdapter
import com.orhanobut.logger.DiskLogStrategy
import com.orhanobut.logger.Logger
import com.seltemex.picturekeeperlibrary.prefs
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.main.BaseActivity
import com.seltemex.picturekeeperlibrary.main.MainActivity
import com.seltemex.picturekeeperlibrary.main.MainActivityBilling
import com.seltemex.picturekeeperlibrary.utils.DiskLogHandler
import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.TAG

import kotlinx.android.synthetic.main.activity_intro.*

import java.util.Calendar

class IntroActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)

        // A launcher MAIN intent reaching an activity that is not the task root means the app's
        // task already exists. This copy finishes so the existing task is shown, and the rest of
        // setup is skipped.
        if (!isTaskRoot && intent.hasCategory(android.content.Intent.CATEGORY_LAUNCHER) && intent.action != null && intent.action == android.content.Intent.ACTION_MAIN) {
            finish()
            return
        }

        checkPermissions()
        initUI()

        if (!prefs.prominentAgreementAccepted) {
            Intent(this, AgreementActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                // finishAffinity clears this activity and those below it before the next one
                // starts, so Back cannot return to this screen.
                finishAffinity()
                startActivity(this)
            }
        } else if (prefs.isUserLoggedIn) {
            PhoneHomeData.getInstance().setBoolValue("is_user_signed_in", true)
            val appStoreVersion = getString(R.string.app_store_version)
            // A case-insensitive "google" match on the store string selects the billing variant of
            // the main screen.
            val activityClass = if (appStoreVersion.contains("google", true)) MainActivityBilling::class.java else MainActivity::class.java
            Intent(this, activityClass).apply {
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                finishAffinity()
                startActivity(this)
            }
        }
    }

    internal fun initUI() {
        buttonSignIn.setOnClickListener {
            PhoneHomeData.getInstance().setBoolValue("is_sign_in_clicked", true)
            launchSignIn()
        }
        buttonCreateAccount.setOnClickListener {
            PhoneHomeData.getInstance().setBoolValue("is_create_account_clicked", true)
            launchCreateAccount()
        }

        updateVersionAndCopyright()
    }

    private fun updateVersionAndCopyright() {
        textViewCopyright.text = String.format(getString(R.string.home_copyright), Calendar.getInstance().get(Calendar.YEAR))

        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            textViewVersion.text = String.format(getString(R.string.intro_version), packageInfo.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun launchCreateAccount() {
        Intent(this, AccountActivity::class.java).apply {
            // The "signUp" extra makes AccountActivity open SignUpFragment first.
            // overridePendingTransition right after startActivity applies the slide animations.
            putExtra("fragment", "signUp")
            startActivity(this)
            overridePendingTransition(R.anim.slide_up, R.anim.slide_down)
        }
    }

    private fun launchSignIn() {
        Intent(this, AccountActivity::class.java).apply {
            putExtra("fragment", "signIn")
            startActivity(this)
            overridePendingTransition(R.anim.slide_up, R.anim.slide_down)
        }
    }

    @SuppressLint("CheckResult", "RxLeakedSubscription")
    fun checkPermissions() {
        // When rxPermissions is null, no request is made and disk logging is not set up here.
        rxPermissions?.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)?.subscribe { granted ->
            if (granted) {
                setupLogging()
            } else {
                LogTools.logMessage(TAG, "User denied write external storage")
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only this request code is handled. Only the first result is checked before logging is
        // enabled.
        if (requestCode == 100) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.e("User granted write external storage permission")
                setupLogging()
            } else {
                Logger.e("User denied write external storage permission")
            }
        }
    }

    fun setupLogging() {
        // Entries are written as CSV tagged "PKCONNECT" through DiskLogHandler, which receives the
        // logging directory, the package name and the numeric argument.
        val formatStrategy = CsvFormatStrategy.newBuilder().tag("PKCONNECT")
            .logStrategy(DiskLogStrategy(DiskLogHandler(LogTools.getLoggingDirectory().absolutePath, applicationContext.packageName, 5242880)))
            .build()

        Logger.addLogAdapter(object : DiskLogAdapter(formatStrategy) {
            // Returns true for every priority and tag, so all messages reach the disk adapter.
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return true
            }
        })
    }

}
