/*
 * Registers a subscription by posting a store receipt together with activated_with set to google.
 * Only success or an ApiError is reported back.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import com.jalverel.helpontour.Extensions.toRequestBody

class CreateSubscriptionRequest: CreateSubscriptionRequestInterface {
    var networkService: NetworkService = NetworkService.instance

    override fun subscribeUsingReceiptData(receipt: String, completion: CreateSubscriptionRequestInterface.Completion) {
        // The receipt string goes out untouched under receipt_data. CreateSubscriptionService's
        // retrieve call receives the converted map as its body.
        execute(networkService.buildServiceProvider().create(CreateSubscriptionService::class.java).retrieve(mapOf("receipt_data" to receipt, "activated_with" to "google").toRequestBody()),
                { completion.success() },
                { completion.failure(it) })
    }
}
