package com.jalverel.helpontour.Modules.iap

import com.android.billingclient.api.Purchase

/**
 * What BillingClientManager reports about purchases started through its client.
 */
interface BillingClientManagerListener {
    fun onPurchasesUpdated(purchases: List<Purchase>)
    fun onItemAlreadyOwned()
    fun onError(reason: String?)
}
