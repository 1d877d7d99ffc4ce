/*
 * Contract to register a user from account, location, consent and phone fields. success returns a
 * nullable User, and failure returns an ApiError.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.Models.User

interface SignUpRequestInterface {
    /**
     * acceptedPromotionalEmails must always be given, while acceptedPromotionalTexts,
     * phoneNumberCountryCode and phoneNumber may be null.
     */
    fun execute(
        username: String,
        email: String,
        password: String,
        countryCode: String,
        postalCode: String,
        acceptedPromotionalTexts: Boolean?,
        acceptedPromotionalEmails: Boolean,
        phoneNumberCountryCode: String?,
        phoneNumber: String?,
        completion: Completion)

    interface Completion {
        fun success(user: User?)
        fun failure(error: ApiError)
    }
}
