/*
 * Emits true while at least one internet-capable network is up. onActive seeds the value and
 * registers a callback, the callback keeps a set of connected networks, and onInactive unregisters
 * it and empties the set.
 */
package com.seltemex.picturekeeperlibrary.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.LiveData

/** Whether the device has an internet connection, kept up to date while observed. */
class ConnectionLiveData(context: Context) : LiveData<Boolean>() {
    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val connectedNetworks = mutableSetOf<Network>()

    /**
     * Called on a ConnectivityManager thread, hence postValue and the lock on the set.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            synchronized(connectedNetworks) { connectedNetworks.add(network) }
            postValue(true)
        }

        override fun onLost(network: Network) {
            // Example: with Wi-Fi and cellular both up, losing Wi-Fi leaves one network, so true
            // is still posted.
            val anyLeft = synchronized(connectedNetworks) {
                connectedNetworks.remove(network)
                connectedNetworks.isNotEmpty()
            }
            postValue(anyLeft)
        }
    }

    override fun onActive() {
        super.onActive()
        value = isConnectedToInternet()
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        connectivityManager.registerNetworkCallback(request, networkCallback)
    }

    override fun onInactive() {
        super.onInactive()
        connectivityManager.unregisterNetworkCallback(networkCallback)
        // Emptied so networks from an earlier observation never count; registering again reports
        // the current ones anew.
        synchronized(connectedNetworks) { connectedNetworks.clear() }
    }
}
