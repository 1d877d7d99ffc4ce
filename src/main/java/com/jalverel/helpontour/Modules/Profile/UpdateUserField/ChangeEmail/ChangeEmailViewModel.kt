/*
 * Supplies the configuration, submit logic and field-error mapping for the email-change screen on
 * top of the shared update-field view model. Both the screen config and resetState read the
 * current email from userRepository, so the input starts out prefilled with it. performRequest
 * sends the stored user's id and the typed value through changeEmailRequest. On success it writes
 * the new email into the repository's user before calling the caller's success callback. On
 * failure it forwards the ApiError unchanged.
 */
package com.jalverel.helpontour.Modules.Profile.UpdateUserField.ChangeEmail

import com.jalverel.helpontour.API.ApiDetailedError
import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.Requests.ChangeEmailRequest
import com.jalverel.helpontour.API.Requests.ChangeEmailRequestInterface
import com.jalverel.helpontour.App
import com.jalverel.helpontour.Data.CredentialsStore
import com.jalverel.helpontour.Data.UserRepository
import com.jalverel.helpontour.Modules.Profile.UpdateUserField.Base.UpdateUserFieldScreenConfig
import com.jalverel.helpontour.Modules.Profile.UpdateUserField.Base.UpdateUserFieldViewModel
import com.jalverel.helpontour.R

class ChangeEmailViewModel(
        private val userRepository: UserRepository,
        private val credentialsStore: CredentialsStore,
        private  val changeEmailRequest: ChangeEmailRequestInterface = ChangeEmailRequest()
) : UpdateUserFieldViewModel() {

    /**
     * Prefills fieldValue with the stored email as soon as the instance is built.
     */
    init { resetState() }

    /**
     * This is a getter, so every read builds a fresh config from the email stored at that moment.
     */
    override val screenConfig: UpdateUserFieldScreenConfig
        get() = UpdateUserFieldScreenConfig(
                isMultiline = false,
                initialValue = this.userRepository.user?.email,
                title = App.context.getString(R.string.profile_change_email_title),
                subtitle = App.context.getString(R.string.profile_change_email_subtitle),
                hint = App.context.getString(R.string.profile_change_email_input_hint),
                buttonTitle = App.context.getString(R.string.profile_change_email_submit_button)
        )

    override fun performRequest(success: () -> Unit, failure: (ApiError) -> Unit) {
        // If no user is stored, or no value has been entered, this returns without sending
        // anything and without calling either callback.
        val id = this.userRepository.user?.id ?: return
        val email = this.fieldValue ?: return

        this.changeEmailRequest.execute(
                id,
                email,
                object : ChangeEmailRequestInterface.Completion {
                    override fun success() {
                        // The user is read again when the request completes rather than captured
                        // earlier. If none is stored at that point, null is stored.
                        val user = this@ChangeEmailViewModel.userRepository.user
                        user?.email = email
                        this@ChangeEmailViewModel.userRepository.user = user
                        success()
                    }
                    override fun failure(error: ApiError) = failure(error)
                }
        )
    }

    /**
     * Shows only the server's message for the "email" key under the input, whatever errorForKey
     * returns for it.
     */
    override fun getFieldError(error: ApiDetailedError): String? = error.errorMessage.errorForKey("email")

    /**
     * Discards any typed value and goes back to the stored email, or null if no user is stored.
     */
    override fun resetState() { fieldValue = this.userRepository.user?.email }
}
