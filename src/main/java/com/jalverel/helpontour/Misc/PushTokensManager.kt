/*
 * Ties push registration to sign-in state by observing the credentials store and the user
 * repository. fetchToken must be called before anything happens: until a token arrives, both
 * uploads and removals return early. Requests are sent without waiting, and both outcomes are
 * ignored.
 */
package com.jalverel.helpontour.Misc

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.Requests.PushToken.AddPushTokenRequest
import com.jalverel.helpontour.API.Requests.PushToken.RemovePushTokenRequest
import com.jalverel.helpontour.Data.CredentialsStore
import com.jalverel.helpontour.Data.UserRepository
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Observable
import java.util.Observer

/**
 * Keeps the FCM token of this device registered for the signed-in user: it is uploaded when a
 * user is set or the token changes, and removed before the credentials are cleared on sign out.
 */
class PushTokensManager(
        private val credentialsStore: CredentialsStore,
        private val userRepository: UserRepository) : Observer {

    /**
     * Set only by fetchToken's success listener, so it stays null until then.
     */
    var token: String? = null
        private set

    init {
        credentialsStore.addObserver(this)
        userRepository.addObserver(this)
    }

    /**
     * Every successful fetch uploads its result, so calling this again sends the current token
     * once more.
     */
    fun fetchToken() {
        FirebaseMessaging.getInstance().token.addOnSuccessListener { newToken ->
            token = newToken
            uploadToken()
        }
    }

    override fun update(o: Observable?, arg: Any?) {
        when (arg) {
            is UserRepository.DidSetNotification        -> uploadToken()
            is CredentialsStore.WillSignOutNotification -> removeToken()
        }
    }

    /**
     * Needs a token, a loaded user and a signed-in store; if any one is missing the upload is
     * skipped, with no retry later.
     */
    private fun uploadToken() {
        val token = token ?: return
        val userId = userRepository.user?.id ?: return
        if (!credentialsStore.isSignedIn()) return
        AddPushTokenRequest(userId, token).execute(object : AddPushTokenRequest.Completion {
            override fun success() {}
            override fun failure(error: ApiError) {}
        })
    }

    /**
     * Runs on the will-sign-out notice, while the credentials store still holds the authorization
     * token passed explicitly to the request.
     */
    private fun removeToken() {
        val token = token ?: return
        val userId = userRepository.user?.id ?: return
        val authorizationToken = credentialsStore.token ?: return
        RemovePushTokenRequest(userId, token).execute(authorizationToken, object : RemovePushTokenRequest.Completion {
            override fun success() {}
            override fun failure(error: ApiError) {}
        })
    }
}
