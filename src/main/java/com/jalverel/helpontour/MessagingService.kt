/*
 * Receives Firebase Cloud Messaging pushes and rebroadcasts each one inside the app as a local
 * broadcast with action DeepLinkIntent, carrying the notification title and body plus every data
 * pair as extras. A refreshed token makes the app's push token manager fetch the token again.
 */
package com.jalverel.helpontour

import android.content.Intent
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MessagingService : FirebaseMessagingService() {
    companion object {
        const val deepLinkIntent = "DeepLinkIntent"
        const val notificationTitle = "notificationTitle"
        const val notificationMessage = "notificationMessage"
    }

    private lateinit var broadcaster: LocalBroadcastManager

    override fun onCreate() {
        super.onCreate()
        broadcaster = LocalBroadcastManager.getInstance(this)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        Log.d(javaClass.name, "From: ${remoteMessage.from!!}")

        Log.d(javaClass.name, "Message data payload: " + remoteMessage.data)

        val deepLinkIntent = Intent(MessagingService.deepLinkIntent)
        deepLinkIntent.putExtra(notificationTitle, remoteMessage.notification?.title ?: "")
        deepLinkIntent.putExtra(notificationMessage, remoteMessage.notification?.body ?: "")

        // Data pairs are added after the title and body, so a data key named notificationTitle or
        // notificationMessage replaces those extras.
        for (key in remoteMessage.data.keys) {
            deepLinkIntent.putExtra(key, remoteMessage.data[key])
        }

        broadcaster.sendBroadcast(deepLinkIntent)
    }

    override fun onNewToken(token: String) {
        App.pushTokenManager.fetchToken()
    }
}
