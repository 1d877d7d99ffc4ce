/*
 * Replaces an email and password held in CredentialsStore with access and refresh tokens. migrate
 * signs in with the stored pair, saves the returned tokens and clears the pair. An unauthorized
 * reply also clears the pair, while other errors go to onFailure and leave the pair in place for a
 * later attempt.
 */
package com.jalverel.helpontour.migrations

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.ApiUnauthorizedError
import com.jalverel.helpontour.API.Requests.SignInRequest
import com.jalverel.helpontour.API.Requests.SignInRequestInterface
import com.jalverel.helpontour.Data.CredentialsStore
import com.jalverel.helpontour.Models.Tokens

class MigrationToTokensManager (
    private val credentialsStore: CredentialsStore
) {

    val migrationNeeded: Boolean
        get() = credentialsStore.email != null && credentialsStore.password != null

    fun migrate(onComplete: () -> Unit, onFailure: (apiError: ApiError) -> Unit) {
        val email = credentialsStore.email
        val password = credentialsStore.password
        // Blank or missing credentials complete without a request, and they are not cleared here.
        if (email.isNullOrBlank() || password.isNullOrBlank()) {
            onComplete()
        } else {
            SignInRequest().execute(email, password, object: SignInRequestInterface.Completion {
                override fun success(tokens: Tokens?) {
                    // A null tokens result still clears the credentials, so this sign-in stores no
                    // tokens.
                    tokens?.let {
                        credentialsStore.setTokens(it.accessToken, it.refreshToken)
                    }
                    credentialsStore.clearEmailAndPassword()
                    onComplete()
                }

                override fun failure(apiError: ApiError) {
                    if (apiError is ApiUnauthorizedError) {
                        credentialsStore.clearEmailAndPassword()
                        onComplete()
                    } else {
                        onFailure(apiError)
                    }
                }
            })
        }
    }

}
