/*
 * Declares a subscription request that takes receipt data as a string. It also declares a Retrofit
 * service that POSTs a prepared body to api/subscriptions and keeps the reply as an unparsed
 * ResponseBody.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.ApiError
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface CreateSubscriptionRequestInterface {
    fun subscribeUsingReceiptData(receipt: String, completion: Completion)

    interface Completion {
        fun success()
        fun failure(error: ApiError)
    }
}

interface CreateSubscriptionService {
    @POST("api/subscriptions")
    fun retrieve(@Body body: RequestBody): Call<ResponseBody>
}
