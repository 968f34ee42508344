package com.seltemex.picturekeeperlibrary.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

open class GooglePhotosFragment : BaseFragment() {
    private lateinit var localBroadcastManager: LocalBroadcastManager

    fun googleLogin() {
        // This does nothing unless the host activity is a GooglePhotosActivity.
        val activity = activity as? GooglePhotosActivity
        activity?.googleLogin()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The receiver is registered in onStart and unregistered in both onStop and onDestroy, so
        // login results arrive while the fragment is started, also after the sign-in screen closes.
        localBroadcastManager = LocalBroadcastManager.getInstance(context!!)
    }

    override fun onStart() {
        super.onStart()
        localBroadcastManager.registerReceiver(receiver, IntentFilter("BROADCAST_GOOGLE_LOGIN"))
    }

    override fun onDestroy() {
        super.onDestroy()
        localBroadcastManager.unregisterReceiver(receiver);
    }

    override fun onStop() {
        super.onStop()
        localBroadcastManager.unregisterReceiver(receiver);
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The token is null when the exchange failed, so overrides must handle null.
            if (intent?.action.equals("BROADCAST_GOOGLE_LOGIN")) {
                googleLoginDidComplete(intent?.getStringExtra("EXTRA_GOOGLE_TOKEN"))
            }
        }
    }

    open fun googleLoginDidComplete(accessToken: String?) {
        // Override in subclasses as needed.
    }
}
