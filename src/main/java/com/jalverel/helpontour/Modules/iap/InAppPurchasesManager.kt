package com.jalverel.helpontour.Modules.iap

import android.app.Activity
import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.Requests.CreateSubscriptionRequest
import com.jalverel.helpontour.API.Requests.CreateSubscriptionRequestInterface
import com.jalverel.helpontour.Models.IAPProduct
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * Represents a local manager that wraps together:
 * - [BillingClientManager] for IAP communication with Google Play.
 * - [CreateSubscriptionRequestInterface] for validating subscription.
 */
class InAppPurchasesManager(
    private val manager: BillingClientManager,
    private val request: CreateSubscriptionRequestInterface = CreateSubscriptionRequest()
) : BillingClientManagerListener {

    /** Sets the actions that will execute on purchase success. */
    var purchaseSucceeded: () -> Unit = {}

    /** Sets the actions that will execute on purchase failure. */
    var purchaseFailed: (String?) -> Unit = {}

    /** Sets the actions that will execute on loading state changed. */
    var onLoadingState: (isLoading: Boolean) -> Unit = {}

    /** The last [IAPProduct] and [SkuDetails] pair. */
    private var lastProductPair: Pair<IAPProduct, SkuDetails>? = null

    /**
     * Registering here means every instance gets purchase updates from the moment it is built
     * until finish() is called; an instance that is never finished stays registered with the
     * manager.
     */
    init {
        // Add a listener for updates.
        manager.addListener(this)
    }

    /** Finalizes the manager resources. */
    fun finish() {
        // Remove the listener.
        manager.removeListener(this)
    }

    /**
     * Loads the available products.
     *
     * @param skus the list of sku to search.
     * @param completion the list of products to return.
     */
    fun getProducts(
        skus: List<String>,
        completion: (products: List<SkuDetails>?) -> Unit
    ) {
        // Started loading a state.
        onLoadingState(true)

        // Wait for the manager to be ready.
        manager.runWhenConnected(
            {
                // Load products available to the user.
                loadProducts(skus) { products ->
                    // Stopped loading a state.
                    onLoadingState(false)

                    // Runs only after a successful connection, and products is null when the query
                    // did not return OK. On a connection failure this completion never runs and
                    // purchaseFailed(null) fires instead.
                    completion(products)
                }
            },
            {
                // Stopped loading a state.
                onLoadingState(false)

                // Report the failure when the client couldn't connect.
                purchaseFailed(null)
            }
        )
    }

    /**
     * Buys the given product.
     *
     * @param pair the given item pair.
     * @param activity the reference for the current activity.
     */
    fun buyProduct(
        pair: Pair<IAPProduct, SkuDetails>,
        activity: Activity
    ) {
        // Started loading a state.
        onLoadingState(true)

        // Wait for the manager to be ready.
        manager.runWhenConnected(
            {
                // Stopped loading a state.
                onLoadingState(false)

                // Store the last used pair.
                lastProductPair = pair

                // Create the parameters.
                val parameters = BillingFlowParams
                    .newBuilder()
                    .setSkuDetails(pair.second)
                    .build()

                // Launch the billing.
                manager.client.launchBillingFlow(activity, parameters)
            },
            {
                // Stopped loading a state.
                onLoadingState(false)

                // Report the failure when the client couldn't connect.
                purchaseFailed(null)
            }
        )
    }

    /**
     * Loads a list of products.
     *
     * @param skus the list of sku to search.
     * @param completion the completion callback to execute when request gets called.
     */
    private fun loadProducts(skus: List<String>, completion: (List<SkuDetails>?) -> Unit) {
        // Get the list of all subscriptions with the given ids.
        manager.client.querySkuDetailsAsync(
            SkuDetailsParams
                .newBuilder()
                .setSkusList(skus)
                .setType(BillingClient.SkuType.SUBS)
                .build(),
            { billingResult, skuDetailsList ->
                // Check if the operation is a success.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Handle skuDetailsList.
                    completion(skuDetailsList)
                } else {
                    // Operation failure.
                    completion(null)
                }
            }
        )
    }

    /**
     * Checks the recent transaction.
     *
     * @param receipt the purchase details.
     */
    private fun acknowledgePurchases(receipt: String) {

        // Started loading a state.
        onLoadingState(true)

        // Validate the subscription.
        request.subscribeUsingReceiptData(receipt, object : CreateSubscriptionRequestInterface.Completion {
            // Reached only after the server accepts the receipt, so purchaseSucceeded never fires
            // on the Play result alone.
            override fun success() {
                // Stopped loading a state.
                onLoadingState(false)

                // Process purchase success from the user.
                purchaseSucceeded()
            }

            // A server rejection passes its description to purchaseFailed, while connection and
            // history failures pass null.
            override fun failure(error: ApiError) {
                // Stopped loading a state.
                onLoadingState(false)

                // Process purchase failure when receive a http error.
                purchaseFailed(error.description)
            }
        })
    }

    // region - BillingClientManagerListener

    override fun onPurchasesUpdated(purchases: List<Purchase>) {
        // Nothing to do unless a product was bought through this manager.
        val lastProductPair = this.lastProductPair ?: return

        // Matches on the first SKU of each purchase only and takes the last match. Purchases of
        // other products are ignored, and no callback fires if none match.
        val purchase = purchases.findLast { it.skus.firstOrNull() == lastProductPair.second.sku }

        // Validate the latest purchase of the bought product, if any.
        if (purchase != null) acknowledgePurchases(purchase.originalJson)
    }

    /**
     * An already-owned subscription is validated with the server like a new purchase, so the user
     * can still be unlocked.
     */
    override fun onItemAlreadyOwned() {
        // Without a product started through buyProduct there is nothing to look up, so this
        // callback is ignored.
        val product = lastProductPair?.second?.sku ?: return

        manager.client.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS) { responseCode, purchases ->
            if (responseCode.responseCode == BillingClient.BillingResponseCode.OK) {
                // Takes the first matching history entry. If none matches, neither success nor
                // failure is reported.
                val purchase = purchases?.find { it.skus.firstOrNull() == product }
                // Validate the owned product if it is in the history.
                purchase?.let { acknowledgePurchases(it.originalJson) }
            } else {
                // A failed history query reaches the caller as a failure with no reason.
                onError(null)
            }
        }
    }

    /**
     * Billing errors reach the caller through the same purchaseFailed callback as server
     * rejections.
     */
    override fun onError(reason: String?) = purchaseFailed(reason)

    // endregion
}
