/*
 * Routes links tapped in the private profile web pages to native actions. Each proposed location
 * is parsed into a destination. The matching callback, set by the owning screen, receives any
 * fields that destination carries. Locations that match no destination go on to the handling of
 * the global adapter. Load errors and failed status codes both go through one check that reports
 * an unauthorized session. A callback left null makes its link do nothing.
 */
package com.jalverel.helpontour.Modules.privateProfile

import com.jalverel.helpontour.Data.UserRepository
import com.jalverel.helpontour.Modules.privateProfile.PrivateProfileTurbolinksParser.*
import com.jalverel.helpontour.Modules.turbolinks.TurbolinksGlobalAdapter

class PrivateProfileAdapter(private val userRepository: UserRepository) : TurbolinksGlobalAdapter() {
    var onChangeEmail: (() -> Unit)? = null
    var onChangeUsername: (() -> Unit)? = null
    var onChangePassword: (() -> Unit)? = null
    var onChangePostalCode: (() -> Unit)? = null
    var onChangeCountry: (() -> Unit)? = null
    var onChangeAvatar: (() -> Unit)? = null
    // (title, description, placeholder, buttonCaption, phoneNumber, countryCode)
    var onChangePhone: ((String?, String?, String?, String?, String?, String?) -> Unit)? = null
    // (multiline, attribute, value, description, placeholder, buttonCaption, title)
    var onChangeAttribute: ((Boolean, String, String?, String?, String?, String?, String?) -> Unit)? = null
    // (attribute, options, selected option, title)
    var onChangePickerAttribute: ((String, List<String>?, String?, String?) -> Unit)? = null
    var onLogout: (() -> Unit)? = null
    var onCopyFCMToken: (() -> Unit)? = null
    var onDeleteAccount: (() -> Unit)? = null
    var onOpenPrivateProfile: ((String) -> Unit)? = null
    var onOpenShop: ((String) -> Unit)? = null
    var onNotAutrorizedError: (() -> Unit)? = null

    /**
     * Profile links go to their screens; the rest as in TurbolinksGlobalAdapter.
     */
    override fun visitProposedToLocationWithAction(location: String?, action: String?) {
        // A null location is dropped here and does not reach the parent adapter either.
        if (location == null) return

        // Because when binds the subject, each branch can read the fields of the destination
        // through apply without a cast.
        when (val destination = PrivateProfileTurbolinksParser(location).parse()) {
            is ChangeEmailDestination -> onChangeEmail?.invoke()
            is ChangeUsernameDestination -> onChangeUsername?.invoke()
            is ChangePasswordDestination -> onChangePassword?.invoke()
            is ChangePostalCodeDestination -> onChangePostalCode?.invoke()
            is ChangeCountryDestination -> onChangeCountry?.invoke()
            is ChangeAvatarDestination -> onChangeAvatar?.invoke()
            is ChangePhoneDestination -> destination.apply {
                onChangePhone?.invoke(title, description, placeholder, buttonCaption, phoneNumber, countryCode)
            }
            is ChangeAttributeDestination -> destination.apply {
                onChangeAttribute?.invoke(multiline, attribute, value, description, placeholder, buttonCaption, title)
            }
            is ChangePickerAttributeDestination -> destination.apply {
                onChangePickerAttribute?.invoke(attribute, pickerOptions, selectedPickerOption, title)
            }
            is LogoutDestination -> onLogout?.invoke()
            is CopyFCMTokenDestination -> onCopyFCMToken?.invoke()
            is DeleteAccountDestination -> onDeleteAccount?.invoke()
            is PrivateProfileDestination -> onOpenPrivateProfile?.invoke(destination.link)
            is ShopDestination -> onOpenShop?.invoke(destination.link)
            else -> super.visitProposedToLocationWithAction(location, action)
        }
    }

    /**
     * Web view errors and HTTP status codes both go to handleError. Neither is passed on to the
     * parent adapter.
     */
    override fun onReceivedError(errorCode: Int) {
        handleError(errorCode)
    }

    override fun requestFailedWithStatusCode(statusCode: Int) {
        handleError(statusCode)
    }

    /**
     * Only 401 and 403 mean the session is gone.
     */
    private fun handleError(statusCode: Int) {
        // For example, a 500 is ignored, while a 401 or a 403 calls onNotAutrorizedError.
        when (statusCode) {
            401, 403 -> onNotAutrorizedError?.invoke()
        }
    }
}
