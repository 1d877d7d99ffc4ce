/*
 * Loads a user via UserMeService.load. Through executeWithHeaders, it hands both the user and the
 * response headers to the completion, so callers can read header values alongside the body.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.executeWithHeaders

class UserMeRequest(val networkService: NetworkService = NetworkService.instance) : UserMeRequestInterface {

    override fun execute(completion: UserMeRequestInterface.Completion) {
        executeWithHeaders(
            networkService.buildServiceProvider().create(UserMeService::class.java).load(),
            { user, headers -> completion.success(user, headers) },
            { completion.failure(it) }
        )
    }
}
