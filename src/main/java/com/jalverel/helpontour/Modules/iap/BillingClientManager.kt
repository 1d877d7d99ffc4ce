/*
 * Wraps one BillingClient, tracking its connection state and passing its purchase results on to
 * listeners. Construction builds the client and starts connecting; runWhenConnected runs its
 * action at once or queues it until the next setup result, reconnecting first when disconnected.
 * Listeners are held weakly, so registering one does not keep it alive.
 */
package com.jalverel.helpontour.Modules.iap

import android.content.Context

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

import java.lang.ref.WeakReference

class BillingClientManager(private val context: Context) {

    /**
     * Read by runWhenConnected to choose between running, queuing and reconnecting; set only by
     * startConnection and its callbacks.
     */
    private var state = ConnectionState.DISCONNECTED

    private val onConnectedCompletions = mutableListOf<(Boolean) -> Unit>()
    private val listeners = mutableListOf<WeakReference<BillingClientManagerListener>>()

    private enum class ConnectionState{
        CONNECTED, DISCONNECTED, CONNECTING
    }

    /**
     * A user cancel notifies no listener. A result of OK with null purchases falls through to
     * onError.
     */
    val client: BillingClient = BillingClient.newBuilder(context).enablePendingPurchases()
        .setListener{ billingResult, purchases->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                notifyListeners { it.onPurchasesUpdated(purchases) }
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                notifyListeners { it.onItemAlreadyOwned() }
            } else if (billingResult.responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
                notifyListeners { it.onError(billingResult.debugMessage) }
            }
        }.build()

    /**
     * Must follow the client initializer, because startConnection uses client and Kotlin
     * initializes members in declaration order.
     */
    init {
        startConnection()
    }

    /**
     * Two calls made while connecting are both queued behind the one pending attempt, and each
     * then runs success or failure from that attempt's result.
     */
    fun runWhenConnected(success: ()-> Unit, failure:()-> Unit){
        if (state == ConnectionState.CONNECTED){
            success()
        } else {
            onConnectedCompletions.add { connected ->
                if (connected) success() else failure()
            }

            if (state == ConnectionState.DISCONNECTED){
                startConnection()
            }
        }
    }

    fun addListener(listener: BillingClientManagerListener){
        listeners.add(WeakReference(listener))
    }

    /**
     * Matches by equality and removes only the first such entry, so a listener added twice is
     * still notified once after one removal.
     */
    fun removeListener(listener: BillingClientManagerListener){
        val listenerWeak = listeners.find { it.get() == listener }

        if (listenerWeak != null){
            listeners.remove(listenerWeak)
        }
    }

    private fun startConnection() {
        // Set before the call so that runWhenConnected queues instead of starting a second
        // connection while this one is pending.
        state = ConnectionState.CONNECTING
        client.startConnection(object: BillingClientStateListener{
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK){
                    state = ConnectionState.CONNECTED
                } else {
                    state = ConnectionState.DISCONNECTED
                }
                // Completions queued while connecting learn the result once, then are dropped.
                val completions = onConnectedCompletions.toList()
                onConnectedCompletions.clear()
                completions.forEach { it(state == ConnectionState.CONNECTED) }
            }

            override fun onBillingServiceDisconnected() {
                // Queued completions are not run here, and the next runWhenConnected call
                // reconnects.
                state = ConnectionState.DISCONNECTED
            }

        })
    }

    /**
     * References whose listener was collected are skipped but stay in the list.
     */
    private fun notifyListeners(block: (BillingClientManagerListener) -> Unit) {
        listeners.forEach { item ->
            item.get()?.let{ listener ->
                block(listener)
            }
        }
    }


}
