/*
 * Signs a user in with either a login and password or a single token. Both public overloads build
 * a flat string map and pass it to one private execute, which sends it through
 * SignInService.signIn and reports the outcome.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import com.jalverel.helpontour.Extensions.toRequestBody

class SignInRequest : SignInRequestInterface {
    var networkService = NetworkService.instance

    override fun execute(login: String, password: String, completion: SignInRequestInterface.Completion) {
        val params = mapOf("login" to login, "password" to password)
        execute(params, completion)
    }

    override fun execute(shawnAccessToken: String, completion: SignInRequestInterface.Completion) {
        val params = mapOf("shawn_token" to shawnAccessToken)
        execute(params, completion)
    }

    /**
     * This private overload is chosen because of its Map argument. The execute call with a call
     * and callbacks inside it resolves to the imported helper, not to this method.
     */
    private fun execute(params: Map<String, String>, completion: SignInRequestInterface.Completion) {
        val service = networkService.buildServiceProvider().create(SignInService::class.java)
        val call = service.signIn(params.toRequestBody())
        execute(call, onSuccess = { completion.success(it) }, onFailure = { completion.failure(it) })
    }
}
