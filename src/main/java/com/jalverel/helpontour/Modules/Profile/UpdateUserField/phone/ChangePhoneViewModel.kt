/*
 * Holds the state of a phone-change form: the countries that have a phone code, the entered
 * number, a loading flag and per-field error messages exposed as LiveData. Choosing a code, by
 * index or by country code, or changing the number clears all errors. update sends the country
 * code and full number, or nulls for both, plus optional promotional consent through the injected
 * request. On success it stores the returned user in the repository and calls onSuccess; on
 * failure it routes field errors from a detailed error, or shows a single base description.
 */
package com.jalverel.helpontour.Modules.Profile.UpdateUserField.phone

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.jalverel.helpontour.API.ApiDetailedError
import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.Requests.UpdateUserRequest
import com.jalverel.helpontour.API.Requests.UpdateUserRequestInterface
import com.jalverel.helpontour.Data.UserRepository
import com.jalverel.helpontour.Misc.RegionInfoProvider
import com.jalverel.helpontour.Models.User

import kotlin.properties.Delegates

class ChangePhoneViewModel(
    private val userRepository: UserRepository,
    regionInfoProvider: RegionInfoProvider,
    private val request: UpdateUserRequestInterface = UpdateUserRequest()
) : ViewModel() {

    private val _baseError = MutableLiveData<String?>()
    private val _phoneNumberCountryCodeError = MutableLiveData<String?>()
    private val _phoneNumberError = MutableLiveData<String?>()
    private val _isLoading = MutableLiveData<Boolean>()
    private val _selectedPhoneCodeIndex = MutableLiveData<Int?>()

    val baseError: LiveData<String?> = _baseError
    val phoneNumberCountryCodeError: LiveData<String?> = _phoneNumberCountryCodeError
    val phoneNumberError: LiveData<String?> = _phoneNumberError
    val isLoading: LiveData<Boolean> = _isLoading
    val selectedPhoneCodeIndex: LiveData<Int?> = _selectedPhoneCodeIndex

    /**
     * Filtered once at construction; every index used in this class refers to this filtered list,
     * not to the provider's full list.
     */
    private val countriesWithPhoneCodes = regionInfoProvider.countries
        .filter { it.phoneCode != null }

    var onOpenWebPage: (text: String, link: String) -> Unit = { _, _ -> }
    /**
     * Errors are reset only when the value actually changes, so assigning the same text keeps the
     * server's messages visible.
     */
    var phone: String? by Delegates.observable<String?>(null) { _, old, new ->
        if (old != new) {
            resetErrors()
        }
    }

    /**
     * Recomputed on each read; entry i matches the index taken by selectPhoneCode and
     * getPhoneCode.
     */
    val phoneCodeWithCountryNames: List<String>
        get() = countriesWithPhoneCodes.map { "${it.titleWithFlag()} ${it.phoneCode}" }

    fun selectPhoneCodeByCountryCode(countryCode: String?) {
        // A null or unknown countryCode yields -1, which selectPhoneCode turns into a null
        // selection.
        val countryWithCodeIndex = countriesWithPhoneCodes.indexOfFirst { it.code == countryCode }
        selectPhoneCode(countryWithCodeIndex)
    }

    fun selectPhoneCode(index: Int) {
        _selectedPhoneCodeIndex.value = if (index in countriesWithPhoneCodes.indices) index else null
        resetErrors()
    }

    fun resetBaseError() {
        _baseError.value = null
    }

    fun onLinkTap(text: String, link: String) {
        onOpenWebPage(text, link)
    }

    fun getPhoneCode(index: Int): String? {
        val selectedPhoneCode = getPhoneCountry(index)
        return selectedPhoneCode?.phoneCode
    }

    fun update(acceptedPromotionalTexts: Boolean?, onSuccess: () -> Unit = {}) {
        // Without a stored user id nothing happens: loading is not set and onSuccess is not
        // called.
        val userId = userRepository.user?.id ?: return
        _isLoading.value = true
        val phone = phone
        val selectedPhoneCode = getPhoneCountry(_selectedPhoneCodeIndex.value ?: -1)
        // Both fields are sent only when a country is selected and a number is entered
        val validPhone = selectedPhoneCode != null && phone.isNullOrEmpty().not()

        val userParams = mutableMapOf<String, Any?>()
        userParams["phone_number_country_code"] = if (validPhone) selectedPhoneCode?.code else null
        // The sent number is the code joined to the entered text, e.g. code "44" and number "7000"
        // give "447000".
        userParams["phone_number"] = if (validPhone) selectedPhoneCode?.phoneCode + phone else null
        // Added only when non-null, so a null argument leaves the key out of the request entirely.
        acceptedPromotionalTexts?.let { userParams["accepted_promotional_texts"] = it}
        request.execute(userId, userParams, object : UpdateUserRequestInterface.Completion {
            override fun success(userResponse: User?) {
                _isLoading.value = false
                userRepository.user = userResponse
                resetErrors()
                onSuccess()
            }

            override fun failure(error: ApiError) {
                if (error is ApiDetailedError) {
                    _phoneNumberCountryCodeError.value =
                        error.errorMessage.errorForKey("phone_number_country_code")
                    _phoneNumberError.value = error.errorMessage.errorForKey("phone_number")
                    // Any messages not tied to the two phone keys go to the base error, so each
                    // message appears in one place.
                    _baseError.value =
                        error.errorMessage.descriptionExcludingKeys(listOf("phone_number_country_code", "phone_number"))
                } else {
                    _baseError.value = error.description
                }
                _isLoading.value = false
            }
        })
    }

    private fun resetErrors() {
        _baseError.value = null
        _phoneNumberCountryCodeError.value = null
        _phoneNumberError.value = null
    }

    private fun getPhoneCountry(index: Int) =
        if (index in countriesWithPhoneCodes.indices) countriesWithPhoneCodes[index] else null
}
