/*
 * Backs a change-password form. The three text fields are observable properties, and every
 * assignment to one recomputes whether submit is enabled and clears the per-field errors. submit
 * sends the values with the current user's id through the injected request, turning loading on and
 * submit off until the completion arrives. The completion either clears the field errors and calls
 * the caller's callback, or maps the API error onto the field and base error LiveData. The base
 * error stays until dismissBaseError clears it.
 */
package com.jalverel.helpontour.Modules.Profile.UpdateUserField.ChangePassword

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalverel.helpontour.API.ApiDetailedError
import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.Requests.ChangePasswordRequest
import com.jalverel.helpontour.API.Requests.ChangePasswordRequestInterface
import com.jalverel.helpontour.Data.CredentialsStore
import com.jalverel.helpontour.Data.UserRepository
import kotlin.properties.Delegates

class ChangePasswordViewModel(
    private val userRepository: UserRepository,
    private val credentialsStore: CredentialsStore,
    private val changePasswordRequest: ChangePasswordRequestInterface = ChangePasswordRequest(),
) : ViewModel() {

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean>?
        get() = _isLoading

    private val _submitEnabled = MutableLiveData<Boolean>()
    val submitEnabled: LiveData<Boolean>?
        get() = _submitEnabled

    private val _oldError = MutableLiveData<String?>()
    val oldError: LiveData<String?>?
        get() = _oldError

    private val _newError = MutableLiveData<String?>()
    val newError: LiveData<String?>?
        get() = _newError

    private val _confirmationError = MutableLiveData<String?>()
    val confirmationError: LiveData<String?>?
        get() = _confirmationError

    private val _baseError = MutableLiveData<String?>()
    val baseError: LiveData<String?>?
        get() = _baseError

    fun dismissBaseError() {
        _baseError.setValue(null)
    }

    /**
     * Every assignment, even of the same value, calls valuesChanged, so editing any field clears
     * the server errors shown on all three.
     */
    var old: String? by Delegates.observable(null) { _, _, _ -> valuesChanged() }
    var new: String? by Delegates.observable(null) { _, _, _ -> valuesChanged() }
    var confirmation: String? by Delegates.observable(null) { _, _, _ -> valuesChanged() }

    /**
     * Returns without touching loading state when no user is loaded or any field is null; blank or
     * mismatched values are not rechecked here, only by valuesChanged through submitEnabled.
     */
    fun submit(onSuccess: () -> Unit = {}) {
        val userId = userRepository.user?.id ?: return
        val oldValue = old ?: return
        val newValue = new ?: return
        val confirmationValue = confirmation ?: return

        // Submit stays disabled while the request runs, so a second tap cannot send another
        // request; both completion branches restore it.
        _isLoading.setValue(true)
        _submitEnabled.setValue(false)

        changePasswordRequest.execute(
            userId,
            oldValue,
            newValue,
            confirmationValue,
            object : ChangePasswordRequestInterface.Completion {
                override fun success() {
                    _isLoading.setValue(false)
                    _submitEnabled.setValue(true)
                    resetErrors()
                    onSuccess()
                }

                override fun failure(error: ApiError) {
                    _isLoading.setValue(false)
                    _submitEnabled.setValue(true)
                    handleError(error)
                }
            }
        )
    }

    private fun resetErrors() {
        _oldError.setValue(null)
        _newError.setValue(null)
        _confirmationError.setValue(null)
    }

    /**
     * Example: old "a", new "b", confirmation "b" gives true; confirmation "c" or any blank field
     * gives false.
     */
    internal fun valuesChanged() {
        val isValid = !(
            old.isNullOrBlank() ||
                new.isNullOrBlank() ||
                confirmation.isNullOrBlank() ||
                new != confirmation
            )

        _submitEnabled.setValue(isValid)
        resetErrors()
    }

    /**
     * For detailed errors, each field's LiveData is overwritten with whatever errorForKey returns
     * for its server key; other errors set only the base message.
     */
    private fun handleError(error: ApiError) {
        when (error) {
            is ApiDetailedError -> {
                _baseError.setValue(error.errorMessage.baseError)
                _oldError.setValue(error.errorMessage.errorForKey("old_password"))
                _newError.setValue(error.errorMessage.errorForKey("password"))
                _confirmationError.setValue(error.errorMessage.errorForKey("password_confirmation"))
            }

            else -> {
                _baseError.setValue(error.description)
            }
        }
    }

    /**
     * Submit starts disabled because the observable properties do not call valuesChanged until
     * they are first assigned.
     */
    init {
        _submitEnabled.setValue(false)
    }
}
