/*
 * Runs sign-in as two chained requests and publishes each stage through result. signIn first emits
 * loading. It then sends the credentials, and on success it stores any returned tokens and asks
 * for the current user. UserMeCompletion saves that user and emits success. A failure in either
 * request goes through onFailure.
 */
package com.jalverel.helpontour.Modules.Signup

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.ApiUnauthorizedError
import com.jalverel.helpontour.API.Requests.SignInRequest
import com.jalverel.helpontour.API.Requests.SignInRequestInterface
import com.jalverel.helpontour.API.Requests.UserMeRequest
import com.jalverel.helpontour.API.Requests.UserMeRequestInterface
import com.jalverel.helpontour.App
import com.jalverel.helpontour.Data.CredentialsStore
import com.jalverel.helpontour.Data.UserRepository
import com.jalverel.helpontour.Misc.ViewModelProcess
import com.jalverel.helpontour.Models.Tokens
import com.jalverel.helpontour.Models.User
import com.jalverel.helpontour.R
import okhttp3.Headers

class SignInViewModel
internal constructor (
    val userRepository: UserRepository,
    private val credentialsStore: CredentialsStore,
    private val request: SignInRequestInterface = SignInRequest(),
    private val meRequest: UserMeRequestInterface = UserMeRequest()) : ViewModel() {
    // The single channel the fragment observes. It moves from loading to success or error for each
    // signIn call.
    val result = MutableLiveData<ViewModelProcess<String?>>()

    fun signIn(login: String, password: String) {
        result.value = ViewModelProcess.loading()
        request.execute(login, password, object : SignInRequestInterface.Completion{
            override fun success(tokens: Tokens?) {
                // Null tokens skip the store, but the user request still runs.
                tokens?.let { credentialsStore.setTokens(token = it.accessToken, refreshToken = it.refreshToken) }
                meRequest.execute(UserMeCompletion(this@SignInViewModel))
            }

            override fun failure(error: ApiError) {
                onFailure(error)
            }
        })
    }

    // Internal so UserMeCompletion can report a user-fetch failure the same way. An unauthorized
    // error becomes the localized wrong-email-or-password text. Every other error passes its own
    // description through.
    internal fun onFailure(error: ApiError) {
        when (error) {
            is ApiUnauthorizedError -> {
                result.value = ViewModelProcess.error(App.context.getString(R.string.sign_in_wrong_email_or_password))
            }
            else -> {
                result.value = ViewModelProcess.error(error.description)
            }
        }
    }
}

/**
 * Stores the signed-in user, then reports success; a failure is reported like a sign-in failure.
 */
class UserMeCompletion(private val viewModel: SignInViewModel) : UserMeRequestInterface.Completion {
    override fun success(user: User?, headers: Headers) {
        viewModel.userRepository.user = user
        viewModel.result.value = ViewModelProcess.success()
    }

    override fun failure(error: ApiError) {
        viewModel.onFailure(error)
    }
}
