/*
 * Holds the state of a sign-up form: field values, per-field error messages, the selected country
 * and phone code, and a loading flag, all exposed to the screen as LiveData. Editing any text
 * field clears every error, and setting the country code updates both the displayed country and
 * the phone-code selection. signUp builds one request from the current fields. On success it
 * stores the returned tokens and user and may then request an email verification code. On failure,
 * handleError spreads the server's messages across the matching field error streams.
 */
package com.jalverel.helpontour.Modules.Signup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalverel.helpontour.API.ApiDetailedError
import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.Requests.SignUpRequest
import com.jalverel.helpontour.API.Requests.SignUpRequestInterface
import com.jalverel.helpontour.API.Requests.verification.ResendEmailVerificationCodeRequest
import com.jalverel.helpontour.API.Requests.verification.ResendEmailVerificationCodeRequestImpl
import com.jalverel.helpontour.Data.CredentialsStore
import com.jalverel.helpontour.Data.UserRepository
import com.jalverel.helpontour.Misc.CountryInfo
import com.jalverel.helpontour.Misc.RegionInfoProvider
import com.jalverel.helpontour.Models.User
import com.jalverel.helpontour.Models.app_confguration.AppConfiguration
import kotlin.properties.Delegates

/**
 * Each input's error has its own private mutable stream and a read-only LiveData view, so only
 * this class writes errors while the screen observes them.
 */
@Suppress("PrivatePropertyName")
class SignUpViewModel(
    private val userRepository: UserRepository,
    private val regionInfoProvider: RegionInfoProvider,
    private val credentialsStore: CredentialsStore,
    private val request: SignUpRequestInterface = SignUpRequest(),
    private val sendVerificationCodeRequest: ResendEmailVerificationCodeRequest = ResendEmailVerificationCodeRequestImpl(),
) : ViewModel() {

    /**
     * Starts as a no-op, so taps on links do nothing until the screen assigns a handler; receives
     * the link text and the link.
     */
    var onOpenWebPage: (String, String) -> Unit = { _, _ -> }

    private val _baseError = MutableLiveData<String?>()
    private val _usernameError = MutableLiveData<String?>()
    private val _emailError = MutableLiveData<String?>()
    private val _passwordError = MutableLiveData<String?>()
    private val _postalCodeError = MutableLiveData<String?>()
    private val _countryCodeError = MutableLiveData<String?>()
    private val _selectedCountry = MutableLiveData<String?>()
    private val _phoneNumberCountryCodeError = MutableLiveData<String?>()
    private val _phoneNumberError = MutableLiveData<String?>()
    private val _selectedPhoneCodeIndex = MutableLiveData<Int?>()

    private val _isLoading = MutableLiveData<Boolean>()

    // Keeps the selected country title and phone code in sync with the country code.
    var countryCode: String? by Delegates.observable(null) { _, _, newValue ->
        newValue?.let {
            _selectedCountry.value = CountryInfo(it).titleWithFlag()

            // A country without a phone code gives -1 here, so the previous phone-code selection
            // stays as it was.
            val index = countriesWithPhoneCodes.indexOfFirst { country -> country.code == it }
            if (index in countriesWithPhoneCodes.indices) {
                selectPhoneCode(index)
            }
        } ?: run {
            _selectedCountry.value = null
        }
    }

    /**
     * Errors are cleared only when the value actually changes, so assigning the same text again
     * keeps the messages on screen.
     */
    var username: String? by Delegates.observable(null) { _, old, new ->
        if (old != new) {
            resetErrors()
        }
    }

    var email: String? by Delegates.observable(null) { _, old, new ->
        if (old != new) {
            resetErrors()
        }
    }

    var password: String? by Delegates.observable(null) { _, old, new ->
        if (old != new) {
            resetErrors()
        }
    }

    var postalCode: String? by Delegates.observable(null) { _, old, new ->
        if (old != new) {
            resetErrors()
        }
    }

    var phone: String? by Delegates.observable(null) { _, old, new ->
        if (old != new) {
            resetErrors()
        }
    }

    /**
     * Built once from the provider's countries, keeping only those with a phone code; the picker
     * list and every phone-code index refer to this same list and order.
     */
    private val countriesWithPhoneCodes = regionInfoProvider.countries.filter { it.phoneCode != null }

    val baseError: LiveData<String?>
        get() = _baseError
    val usernameError: LiveData<String?>
        get() = _usernameError
    val emailError: LiveData<String?>
        get() = _emailError
    val passwordError: LiveData<String?>
        get() = _passwordError
    val postalCodeError: LiveData<String?>
        get() = _postalCodeError
    val countryCodeError: LiveData<String?>
        get() = _countryCodeError
    val phoneNumberCountryCodeError: LiveData<String?>
        get() = _phoneNumberCountryCodeError
    val phoneNumberError: LiveData<String?>
        get() = _phoneNumberError
    val selectedCountry: LiveData<String?>
        get() = _selectedCountry
    val selectedPhoneCodeIndex: LiveData<Int?> = _selectedPhoneCodeIndex
    val isLoading: LiveData<Boolean>
        get() = _isLoading

    /**
     * A missing configuration value counts as false, so no verification code is requested after
     * sign-up.
     */
    private val shouldSendVerificationCode: Boolean
        get() = AppConfiguration.shared.enableEmailVerificationAfterSignup ?: false

    /**
     * Must stay below the countriesWithPhoneCodes initializer, because setting countryCode runs
     * its observer, which reads that list before it would otherwise be initialized.
     */
    init {
        resetCountryAndPhoneCode()
    }

    /**
     * Entries are in the same order as countriesWithPhoneCodes, so a position chosen from this
     * list can be passed straight to selectPhoneCode.
     */
    fun getPhoneCodeWithCountryNames(): List<String> =
        countriesWithPhoneCodes.map { "${it.titleWithFlag()} ${it.phoneCode}" }

    fun resetCountryAndPhoneCode() {
        // When the current region is unknown this sets null, which clears the displayed country
        // but leaves the phone-code selection as it was.
        countryCode = regionInfoProvider.currentCountry()?.code
    }

    fun signUp(
        acceptedPromotionalTexts: Boolean?,
        acceptedPromotionalEmails: Boolean,
        onSuccess: () -> Unit = {},
    ) {
        // Without a country code no request is sent at all, and loading is not started.
        val countryCode = countryCode ?: return
        _isLoading.value = true
        val phone = phone

        // The phone number is only sent when both a phone code and a number are given.
        var isPhoneNumberSpecified = true
        var fullPhoneNumber: String? = null
        // -1 stands for "no selection" and is outside the list's indices, so getPhoneCountry
        // returns null.
        val phoneCountry = getPhoneCountry(selectedPhoneCodeIndex.value ?: -1)
        phoneCountry?.let {
            if (phone.isNullOrEmpty()) {
                isPhoneNumberSpecified = false
            } else {
                // The phone code is prefixed directly to the typed number: phone code "+1" and
                // number "5551234" give "+15551234".
                fullPhoneNumber = "${it.phoneCode}$phone"
            }
        } ?: run {
            isPhoneNumberSpecified = false
        }

        // Missing text fields are sent as empty strings, not null, so the server reports them
        // through its own field errors.
        this.request.execute(
            username = username ?: "",
            email = email ?: "",
            password = password ?: "",
            countryCode = countryCode,
            postalCode = postalCode ?: "",
            acceptedPromotionalTexts = acceptedPromotionalTexts,
            acceptedPromotionalEmails = acceptedPromotionalEmails,
            phoneNumberCountryCode = if (isPhoneNumberSpecified) phoneCountry?.code else null,
            phoneNumber = fullPhoneNumber,
            completion = object : SignUpRequestInterface.Completion {
                // Tokens and the user are stored before onSuccess runs, so the callback already
                // sees the signed-in state.
                override fun success(user: User?) {
                    _isLoading.value = false
                    user?.authentication?.let {
                        credentialsStore.setTokens(it.accessToken, it.refreshToken)
                    }
                    userRepository.user = user
                    resetErrors()
                    onSuccess()
                    if (shouldSendVerificationCode) {
                        // Called only after userRepository.user has been set, since
                        // sendVerificationCode takes the user id from there.
                        sendVerificationCode()
                    }
                }

                override fun failure(error: ApiError) {
                    _isLoading.value = false
                    // Loading is stopped before the errors are published, so the screen never
                    // shows loading together with fresh errors.
                    handleError(error)
                }
            }
        )
    }

    fun resetBaseError() {
        _baseError.value = null
    }

    /**
     * Clears the general error and all seven field errors together; selectPhoneCode and every
     * change to a text field call this.
     */
    fun resetErrors() {
        _baseError.value = null
        _usernameError.value = null
        _emailError.value = null
        _passwordError.value = null
        _postalCodeError.value = null
        _countryCodeError.value = null
        _phoneNumberCountryCodeError.value = null
        _phoneNumberError.value = null
    }

    fun onLinkTap(text: String, link: String) {
        onOpenWebPage(text, link)
    }

    /**
     * An out-of-range index, such as -1, clears the selection instead of failing, and any change
     * of phone code also clears all errors.
     */
    fun selectPhoneCode(index: Int) {
        if (index in countriesWithPhoneCodes.indices) {
            _selectedPhoneCodeIndex.value = index
        } else {
            _selectedPhoneCodeIndex.value = null
        }
        resetErrors()
    }

    /**
     * Returns null for an index outside the filtered list.
     */
    fun getPhoneCode(index: Int) = getPhoneCountry(index)?.phoneCode

    @Suppress("NAME_SHADOWING")
    private fun getPhoneCountry(index: Int) = countriesWithPhoneCodes.let { countriesWithPhoneCodes ->
        if (index in countriesWithPhoneCodes.indices) {
            countriesWithPhoneCodes[index]
        } else {
            null
        }
    }

    /**
     * Detailed errors are split by field key. Any key not in the fixed list ends up in the general
     * error text, while a plain ApiError shows only its description there.
     */
    private fun handleError(error: ApiError) {
        if (error is ApiDetailedError) {
            _usernameError.value = error.errorMessage.errorForKey("username")
            _emailError.value = error.errorMessage.errorForKey("email")
            _passwordError.value = error.errorMessage.errorForKey("password")
            _postalCodeError.value = error.errorMessage.errorForKey("postal_code")
            _countryCodeError.value = error.errorMessage.errorForKey("country_code")
            _phoneNumberCountryCodeError.value = error.errorMessage.errorForKey("phone_number_country_code")
            _phoneNumberError.value = error.errorMessage.errorForKey("phone_number")

            _baseError.value = error.errorMessage.descriptionExcludingKeys(
                listOf(
                    "username",
                    "email",
                    "password",
                    "postal_code",
                    "country_code",
                    "phone_number_country_code",
                    "phone_number",
                )
            )
        } else {
            _baseError.value = error.description
        }
    }

    private fun sendVerificationCode() {
        // Without a stored user id no verification request is made.
        val userId = userRepository.user?.id ?: return
        sendVerificationCodeRequest.execute(userId, object : ResendEmailVerificationCodeRequest.Completion {
            override fun success() {
            }

            override fun failure(error: ApiError) {
            }
        })
    }
}
