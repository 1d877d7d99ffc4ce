/*
 * Sends a user update: the given attributes are nested under a "user" key and serialized with
 * toRequestBody(true). They are submitted via UserUpdateService.update, and the result or error is
 * passed to the completion.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import com.jalverel.helpontour.Extensions.toRequestBody

class UpdateUserRequest: UpdateUserRequestInterface {
    var networkService: NetworkService = NetworkService.instance
    override fun execute(userId: Int, attributes: Map<String, Any?>, completion: UpdateUserRequestInterface.Completion) {
        val service = networkService.buildServiceProvider().create(UserUpdateService::class.java)

        execute(
            service.update(userId, mapOf("user" to attributes).toRequestBody(true)),
            { completion.success(it) },
            { completion.failure(it) }
        )
    }
}
