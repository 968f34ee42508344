/*
 * Receives Firebase Cloud Messaging callbacks and only logs them. It logs the token fetched when
 * the service object is built, each refreshed token, and the data payload of every incoming
 * message.
 */
package com.seltemex.picturekeeperlibrary.ui

import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

class PkcFirebaseMessagingService : FirebaseMessagingService() {
    private val TAG = "MyFirebaseMessagingService"

    /**
     * Runs on each construction of the service and fetches the current token asynchronously. The
     * listener logs either the task's exception or the token, and returns early on failure because
     * reading result from a failed task throws.
     */
    init {
        // Log the current FCM registration token.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                logMessage(TAG, "Fetching FCM registration token failed with error: ${task.exception}")
                return@addOnCompleteListener
            }

            val token = task.result
            logMessage(TAG, "Token retrieved: $token")

        }
    }
    /**
     * Logs the refreshed FCM token
     */
    override fun onNewToken(token: String) {
        logMessage(TAG, "Refreshed token: $token")
    }

    /**
     * Handle FCM message processing
     */
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        logMessage(TAG, "Message received: ${message.data}")
    }
}
