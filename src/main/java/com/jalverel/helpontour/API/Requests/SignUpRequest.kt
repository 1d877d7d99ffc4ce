/*
 * Creates an account by POSTing a JSON body nested under a "user" key. execute collects the
 * required fields into a mutable map and adds the optional ones only when they are present. It
 * then converts the map with toRequestBody and forwards the parsed User, or the failure, to the
 * completion.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import com.jalverel.helpontour.Extensions.toRequestBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import com.jalverel.helpontour.Models.User

class SignUpRequest : SignUpRequestInterface {
    /**
     * Read on each execute call, so a NetworkService assigned here beforehand replaces the shared
     * instance.
     */
    var networkService: NetworkService = NetworkService.instance
    interface SignUpService {
        @POST("api/users")
        fun execute(@Body body: RequestBody): Call<User>
    }

    override fun execute(
        username: String,
        email: String,
        password: String,
        countryCode: String,
        postalCode: String,
        acceptedPromotionalTexts: Boolean?,
        acceptedPromotionalEmails: Boolean,
        phoneNumberCountryCode: String?,
        phoneNumber: String?,
        completion: SignUpRequestInterface.Completion)
    {
        val service = networkService.buildServiceProvider().create(SignUpService::class.java)

        val body = mutableMapOf(
            "email" to email,
            "password" to password,
            "country_code" to countryCode,
            "username" to username,
            "postal_code" to postalCode,
            "accepted_promotional_emails" to acceptedPromotionalEmails
        )
        // A null flag leaves the key out entirely instead of sending null.
        if (acceptedPromotionalTexts != null) body["accepted_promotional_texts"] = acceptedPromotionalTexts
        // The phone fields travel as a pair: if either is null, neither is sent. For example, a
        // number without a country code is dropped.
        if (phoneNumberCountryCode != null && phoneNumber != null) {
            body["phone_number_country_code"] = phoneNumberCountryCode
            body["phone_number"] = phoneNumber
        }

        execute(service.execute(mapOf("user" to body).toRequestBody()),
            { completion.success(it) },
            { completion.failure(it) })
    }
}
