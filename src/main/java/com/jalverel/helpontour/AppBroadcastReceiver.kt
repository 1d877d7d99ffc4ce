package com.jalverel.helpontour

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives PRELOADING_COMPLETE_EVENT: with the configuration loaded, the push token is fetched
 * and uploaded for a signed-in user.
 */
class AppBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        App.pushTokenManager.fetchToken()
    }
}
