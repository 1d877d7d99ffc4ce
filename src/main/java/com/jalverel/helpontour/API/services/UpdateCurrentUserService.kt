/*
 * Fetches the current user through the injected request, stores a non-null result in the
 * repository, copies every Set-Cookie response header into the WebView cookie store under the API
 * base URL, then calls the optional success callback. Failures go straight to the optional failure
 * callback and change no state.
 */
package com.jalverel.helpontour.API.services

import android.webkit.CookieManager
import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.Requests.UserMeRequestInterface
import com.jalverel.helpontour.AppConfig
import com.jalverel.helpontour.Data.UserRepository
import com.jalverel.helpontour.Models.User
import okhttp3.Headers

class UpdateCurrentUserService(private val request: UserMeRequestInterface, private val userRepository: UserRepository) {
    fun update(onSuccess: ((User?) -> Unit)? = null, onFail: ((ApiError) -> Unit)? = null) {
        request.execute(object : UserMeRequestInterface.Completion {
            override fun success(user: User?, headers: Headers) {
                user?.let { userRepository.user = it }

                val cookieManager = CookieManager.getInstance()
                cookieManager.setAcceptCookie(true)

                // Each header value is stored on its own, so a response that sets several cookies
                // keeps all of them.
                headers.values("Set-Cookie").forEach { s ->
                    cookieManager.setCookie(AppConfig.shared.apiBaseUrl, s)
                }

                onSuccess?.invoke(user)
            }

            override fun failure(error: ApiError) {
                onFail?.invoke(error)
            }
        })
    }
}
