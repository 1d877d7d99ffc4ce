/*
 * Holds the shared state for a screen that edits one user field and submits it: loading, submit
 * availability, a general error and an error for the field itself, each as LiveData. Subclasses
 * supply the request, the field error lookup and the reset. Writing fieldValue decides whether
 * submit is allowed and clears the field error. update() shows loading and turns submit off, and
 * then the callbacks from performRequest undo both and either run onSuccess or pass the error to
 * handleError.
 */
package com.jalverel.helpontour.Modules.Profile.UpdateUserField.Base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalverel.helpontour.API.ApiDetailedError
import com.jalverel.helpontour.API.ApiError
import kotlin.properties.Delegates

abstract class UpdateUserFieldViewModel : ViewModel() {
    abstract val screenConfig: UpdateUserFieldScreenConfig

    protected var _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> get() = _isLoading

    protected var _baseError = MutableLiveData<String>()
    val baseError: LiveData<String> get() = _baseError

    protected var _fieldError = MutableLiveData<String>()
    val fieldError: LiveData<String> get() = _fieldError

    private var _submitEnabled = MutableLiveData<Boolean>()
    val submitEnabled: LiveData<Boolean> get() = _submitEnabled

    /**
     * Only a real change triggers valueChanged, so setting the same text again keeps any field
     * error on screen.
     */
    var fieldValue: String? by Delegates.observable(null as String?) { _, oldValue, newValue ->
        if (newValue != oldValue) {
            valueChanged()
        }
    }

    fun update(onSuccess: () -> Unit = {}){
        _isLoading.value = true
        _fieldError.value = null
        // Submit is switched off while the request runs and switched back on in both the success
        // and failure callbacks.
        _submitEnabled.value = false

        performRequest(
            {
                _isLoading.value = false
                _submitEnabled.value = true
                onSuccess()
            },
            { error ->
                _isLoading.value = false
                _submitEnabled.value = true
                handleError(error)
            }
        )
    }

    private fun handleError(error: ApiError){
        // A detailed error can carry one message for the whole form and one for this field, which
        // the subclass looks up; any other error fills only the general message.
        if(error is ApiDetailedError){
            _baseError.value = error.errorMessage.baseError
            _fieldError.value = getFieldError(error)
        }
        else{
            _baseError.value = error.description
        }
    }

    abstract fun performRequest(success: () -> Unit, failure: (error: ApiError) -> Unit)

    abstract fun resetState()

    abstract fun getFieldError(error: ApiDetailedError): String?

    fun dismissBaseError(){
        _baseError.value = null
    }

    protected fun valueChanged(){
        // Blank or null input, such as "" or "  ", leaves submit disabled.
        _submitEnabled.value = !(fieldValue.isNullOrBlank())
        _fieldError.value = null
    }
}
