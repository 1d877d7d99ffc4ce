/*
 * Runs an email-verification screen. It keeps the typed code, sends it or asks for a new one
 * through the two injected requests for the user held in userRepository, and shows the screen
 * state as LiveData. The inputFieldValue setter and reset enable submit only for non-blank input.
 * Both requests show the activity indicator, and their errors go through onFailure, which
 * re-enables submit and fills the error streams. LiveData is written with setValue, so completions
 * must arrive on the main thread. message stays empty until reset is called.
 */
package com.jalverel.helpontour.Modules.verification

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalverel.helpontour.API.ApiDetailedError
import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.Requests.verification.ResendEmailVerificationCodeRequest
import com.jalverel.helpontour.API.Requests.verification.ResendEmailVerificationCodeRequestImpl
import com.jalverel.helpontour.API.Requests.verification.VerifyEmailWithCodeRequest
import com.jalverel.helpontour.API.Requests.verification.VerifyEmailWithCodeRequestImpl
import com.jalverel.helpontour.Data.UserRepository

/**
 * The request parameters default to their Impl classes, so a caller can pass only the repository.
 */
class EmailVerificationViewModel(
    private val userRepository: UserRepository,
    private val verifyRequest: VerifyEmailWithCodeRequest = VerifyEmailWithCodeRequestImpl(),
    private val resendRequest: ResendEmailVerificationCodeRequest = ResendEmailVerificationCodeRequestImpl()
) : ViewModel() {
    private val _message = MutableLiveData<String?>()
    private val _error = MutableLiveData<String?>()
    private val _inputFieldError = MutableLiveData<String?>()
    private val _isActivityIndicatorVisible = MutableLiveData<Boolean>()
    private val _submitButtonEnabled = MutableLiveData<Boolean>()

    val message: LiveData<String?> = _message
    val error: LiveData<String?> = _error
    val inputFieldError: LiveData<String?> = _inputFieldError
    val isActivityIndicatorVisible: LiveData<Boolean> = _isActivityIndicatorVisible
    val submitButtonEnabled: LiveData<Boolean> = _submitButtonEnabled

    var inputFieldValue: String? = null
        set(value) {
            field = value
            // Editing drops any server-side error on the field, so a stale message does not
            // outlive the code it was about. For example, "" or "  " disables submit and "123"
            // enables it.
            _inputFieldError.value = null
            _submitButtonEnabled.value = !value.isNullOrBlank()
        }

    /**
     * Clears a shown error and the loading state, and rewrites the message for the current email.
     */
    fun reset() {
        _error.value = null
        _isActivityIndicatorVisible.value = false
        // Uses the same rule as the setter, so the button matches the input the view model already
        // holds.
        _submitButtonEnabled.value = !inputFieldValue.isNullOrBlank()
        _message.value = "Enter the verification code we sent to ${userRepository.user?.email ?: "your email"}."
    }

    fun verifyEmail(onVerified: () -> Unit) {
        // With no user, or no code ever set, the method returns without changing any state. Only
        // null stops it; a blank code is still sent.
        val userId = userRepository.user?.id ?: return
        val code = inputFieldValue ?: return
        _isActivityIndicatorVisible.value = true
        // Keeps a second tap from sending another request while this one runs.
        _submitButtonEnabled.value = false
        verifyRequest.execute(userId, code, object : VerifyEmailWithCodeRequest.Completion {
            override fun onSuccess() {
                _isActivityIndicatorVisible.value = false
                _submitButtonEnabled.value = true
                onVerified()
            }

            override fun onError(error: ApiError) = onFailure(error)
        })
    }

    fun resendCode() {
        val userId = userRepository.user?.id ?: return
        // The submit button is left as it is here; on success only the indicator is hidden.
        _isActivityIndicatorVisible.value = true
        resendRequest.execute(userId, object : ResendEmailVerificationCodeRequest.Completion {
            override fun success() {
                _isActivityIndicatorVisible.value = false
            }

            override fun failure(error: ApiError) = onFailure(error)
        })
    }

    private fun onFailure(error: ApiError) {
        _isActivityIndicatorVisible.value = false
        _submitButtonEnabled.value = true
        // Only detailed errors carry per-field messages. The field gets the "code" entry, or null.
        // For other errors the field error keeps its previous value.
        if (error is ApiDetailedError) _inputFieldError.value = error.errorMessage.errorForKey("code")
        // The general description is posted for every failure, including alongside a field error.
        _error.value = error.description
    }
}
