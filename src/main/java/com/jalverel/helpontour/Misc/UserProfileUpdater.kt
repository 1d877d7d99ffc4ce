/*
 * Sends profile changes for the user held in UserRepository to the server. When a request
 * succeeds, it stores the returned User back in the repository and then calls the caller's
 * completion with null; on failure it passes the ApiError on instead. Country changes go through a
 * modal country picker. Attribute changes show a SpotsDialog loader while the request runs, and
 * avatar uploads run without one. Every method returns early, without calling completion, if no
 * user id is stored.
 */
package com.jalverel.helpontour.Misc

import androidx.appcompat.app.AppCompatActivity
import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.Requests.UpdateUserAvatarRequestInterface
import com.jalverel.helpontour.API.Requests.UpdateUserRequestInterface
import com.jalverel.helpontour.Data.UserRepository
import com.jalverel.helpontour.ModalDialog.ModalDialogFragment
import com.jalverel.helpontour.Models.User
import com.jalverel.helpontour.Modules.CountryPicker.CountryPickerFragment
import dmax.dialog.SpotsDialog

class UserProfileUpdater(
    private val activity: AppCompatActivity,
    private val userRepository: UserRepository,
    private val updateUserRequest: UpdateUserRequestInterface,
    private val updateAvatarRequest: UpdateUserAvatarRequestInterface
) {
    fun updateCountry (completion: (ApiError?) -> Unit) {
        val countryPickerModal = ModalDialogFragment()
        val countryPickerFragment = CountryPickerFragment()

        countryPickerModal.setContentFragment(countryPickerFragment)

        countryPickerFragment.onClose = {
            countryPickerModal.dismiss()
        }

        // Preselects the stored country so the picker opens on the current value; this is null
        // when no user is stored.
        countryPickerFragment.selectedCountryCode = userRepository.user?.countryCode
        // Each selection sends its own request; on failure the picker stays open so another
        // country can be picked, and only on success is it dismissed.
        countryPickerFragment.onItemSelection = onItemSelection@{ country ->
            val userId = userRepository.user?.id ?: return@onItemSelection
            val values = mapOf("country_code" to country)
            val loader = SpotsDialog(activity)
            loader.show()
            updateUserRequest.execute(userId, values, object : UpdateUserRequestInterface.Completion {
                override fun success(user: User?) {
                    countryPickerModal.dismiss()
                    loader.cancel()
                    // The stored user is replaced even when the server returns null, since success
                    // takes a User?.
                    userRepository.user = user
                    completion(null)
                }

                override fun failure(error: ApiError) {
                    loader.cancel()
                    completion(error)
                }
            })
        }

        countryPickerModal.show(activity.supportFragmentManager.beginTransaction(), "CountryPickerFragment")
    }

    fun updateAvatar(avatar: MultipartRequestImage, completion: (ApiError?) -> Unit) {
        // No loader is shown for the upload, so completion is the only signal that the request has
        // ended.
        val userId =  userRepository.user?.id ?: return
        updateAvatarRequest.execute(userId, avatar, object : UpdateUserRequestInterface.Completion {
            override fun success(user: User?) {
                userRepository.user = user
                completion(null)
            }

            override fun failure(error: ApiError) {
                completion(error)
            }
        })
    }

    fun updateAttributes(attributes: Map<String, String>, completion: (ApiError?) -> Unit) {
        val userId =  userRepository.user?.id ?: return
        val loader = SpotsDialog(activity)
        loader.show()
        updateUserRequest.execute(userId, attributes, object : UpdateUserRequestInterface.Completion {
            override fun success(user: User?) {
                loader.cancel()
                userRepository.user = user
                completion(null)
            }

            override fun failure(error: ApiError) {
                loader.cancel()
                completion(error)
            }
        })
    }
}
