/*
 * Sends one attribute of the current user through the update request and stores the user that
 * comes back in the repository. The attribute name is the key of the request map, and it is also
 * the key used to find this field's message in a detailed error.
 */
package com.jalverel.helpontour.Modules.Profile.UpdateUserField.ChangeAttribute

import com.jalverel.helpontour.API.ApiDetailedError
import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.Requests.UpdateUserRequest
import com.jalverel.helpontour.API.Requests.UpdateUserRequestInterface
import com.jalverel.helpontour.Data.UserRepository
import com.jalverel.helpontour.Models.User
import com.jalverel.helpontour.Modules.Profile.UpdateUserField.Base.UpdateUserFieldScreenConfig
import com.jalverel.helpontour.Modules.Profile.UpdateUserField.Base.UpdateUserFieldViewModel

class ChangeAttributeViewModel(
    private val attributeName: String,
    override val screenConfig: UpdateUserFieldScreenConfig,
    private val userRepository: UserRepository,
    private val request: UpdateUserRequestInterface = UpdateUserRequest()
): UpdateUserFieldViewModel() {
    /**
     * This runs after the base class is set up. fieldValue changes from null to "", so
     * valueChanged fires and submit starts disabled.
     */
    init {
        resetState()
    }

    override fun performRequest(success: () -> Unit, failure: (error: ApiError) -> Unit) {
        val userId = userRepository.user?.id ?: return

        val value = fieldValue ?: return

        // For example, the attribute "email" with the value "a@b" sends the map {email=a@b}.
        request.execute(userId, mapOf(attributeName to value), object : UpdateUserRequestInterface.Completion{
            override fun success(user: User?) {
                // The returned user replaces the stored one, even if it is null, before the base
                // success callback runs.
                userRepository.user = user
                success()
            }

            override fun failure(error: ApiError) {
                failure(error)
            }
        })
    }

    override fun getFieldError(error: ApiDetailedError): String? {
        return error.errorMessage.errorForKey(attributeName)
    }

    override fun resetState() { fieldValue = "" }
}
