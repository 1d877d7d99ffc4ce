/*
 * Holds one ActionCable consumer for the configured URL. Call connect() before relying on it: it
 * turns on reconnection, sets the auth and Origin headers from the stored token, and installs a
 * disconnect handler. After any disconnect message the handler drops the connection, then either
 * hands off to the user update service or reconnects.
 */
package com.jalverel.helpontour.Misc

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.services.UpdateCurrentUserService
import com.jalverel.helpontour.Data.CredentialsStore
import com.jalverel.helpontour.Models.app_confguration.AppConfiguration
import com.vinted.actioncable.client.kotlin.ActionCable
import com.vinted.actioncable.client.kotlin.Consumer

import java.net.URI

class ActionCableManager(
        private val credentialsStore: CredentialsStore,
        private val updateCurrentUserService: UpdateCurrentUserService
) {
    private val uri            = URI(AppConfiguration.shared.actionCableUrl)
    private val options        = Consumer.Options()
    val         consumer: Consumer = ActionCable.createConsumer(uri, options)

    //Public
    fun connect() {
        options.connection.reconnection = true
        updateToken()

        consumer.setOnDisconnectMessageReceived { reconnectNeeded, reason ->
            consumer.disconnect()
            when {
                // This branch is checked first, so an unauthorized reason never leads to a direct
                // reconnect. The update service gets disconnect() as its callback.
                reason == "unauthorized" -> updateCurrentUserService.update({ disconnect() })
                reconnectNeeded == true  -> consumer.connect()
            }
        }

        consumer.connect()
    }

    @Suppress("unused")
    fun disconnect() = consumer.disconnect()

    //Private
    private fun updateToken() {
        // With no stored token, the headers are left as they were.
        credentialsStore.token?.let { token ->
            options.connection.headers = mapOf(
                NetworkService.buildAuthorizationHeader(token),
                "Origin" to "https://${uri.host}"
            )
        }
    }
}
