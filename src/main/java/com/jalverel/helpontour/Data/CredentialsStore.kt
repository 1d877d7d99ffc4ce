/*
 * Reads and writes sign-in credentials through the preferences repository and tells observers
 * about sign-in and sign-out transitions. setTokens notifies only when moving from signed out to
 * signed in. reset notifies before clearing the tokens, so observers can still read the old tokens
 * at that moment.
 */
package com.jalverel.helpontour.Data

import java.util.Observable

class CredentialsStore(private val preferencesRepository: PreferencesRepositoryInterface) : Observable() {

    val token: String?
        get() = preferencesRepository.token

    val refreshToken: String?
        get() = preferencesRepository.refreshToken

    @Deprecated(message = "use tokens instead")
    val email: String?
        get() = preferencesRepository.email

    @Deprecated(message = "use tokens instead")
    val password: String?
        get() = preferencesRepository.password

    fun setTokens(token: String, refreshToken: String) {
        // Signed-in state is captured before writing, so refreshing tokens while already signed in
        // sends no notification.
        val signedIn = isSignedIn()
        preferencesRepository.token = token
        preferencesRepository.refreshToken = refreshToken
        if (!signedIn) {
            setChanged()
            notifyObservers(DidSignInNotification())
            clearChanged()
        }
    }

    fun isSignedIn(): Boolean {
        // Both tokens must be non-null and non-blank; a stored token with an empty refresh token
        // counts as signed out.
        return !(token.isNullOrBlank() || refreshToken.isNullOrBlank())
    }

    fun reset() {
        // Observers are told before the tokens are cleared, while isSignedIn still returns true; a
        // reset while signed out sends nothing.
        if (isSignedIn()) {
            setChanged()
            notifyObservers(WillSignOutNotification())
            clearChanged()
        }
        preferencesRepository.token = null
        preferencesRepository.refreshToken = null
    }

    fun clearEmailAndPassword() {
        preferencesRepository.email = null
        preferencesRepository.password = null
    }

    /**
     * Clears only the tokens and sends no notification, unlike reset.
     */
    fun resetBeforeTest() {
        preferencesRepository.token = null
        preferencesRepository.refreshToken = null
    }

    class DidSignInNotification
    class WillSignOutNotification
}
