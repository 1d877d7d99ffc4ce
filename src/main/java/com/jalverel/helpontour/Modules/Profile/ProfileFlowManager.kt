/*
 * Builds the profile navigation stack and routes every profile action to a handler. When
 * constructed, it shows either a native profile screen or a web profile page, chosen by
 * ArtistConfig, and makes it the root of one NavigationFragment, which the owner reads through
 * rootFragment. The handlers push edit screens onto that same stack, open alerts or pickers, or
 * hand the work to MainActivity: sign-out, the browser, copying the FCM token and profile updates
 * through userProfileUpdater. The manager listens to its own stack so it can add a close button on
 * the root screen, which calls onClose. The owner must set onClose, or the button does nothing.
 */
package com.jalverel.helpontour.Modules.Profile

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.ApiUnauthorizedError
import com.jalverel.helpontour.API.Requests.DeleteAccountRequest
import com.jalverel.helpontour.API.Requests.DeleteAccountRequestImpl
import com.jalverel.helpontour.App
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Components.CloseButton
import com.jalverel.helpontour.Data.UserRepository
import com.jalverel.helpontour.Extensions.openGlobalTurbolink
import com.jalverel.helpontour.Extensions.toMultipartRequestImage
import com.jalverel.helpontour.MainActivity
import com.jalverel.helpontour.Misc.ImagePicker
import com.jalverel.helpontour.ModalDialog.ModalDialogFragment
import com.jalverel.helpontour.Modules.Picker.PickerFragment
import com.jalverel.helpontour.Modules.Profile.UpdateUserField.Base.UpdateUserFieldScreenConfig
import com.jalverel.helpontour.Modules.Profile.UpdateUserField.ChangeAttribute.ChangeAttributeFragment
import com.jalverel.helpontour.Modules.Profile.UpdateUserField.ChangeEmail.ChangeEmailFragment
import com.jalverel.helpontour.Modules.Profile.UpdateUserField.ChangePassword.ChangePasswordFragment
import com.jalverel.helpontour.Modules.Profile.UpdateUserField.phone.ChangePhoneFragment
import com.jalverel.helpontour.Modules.Profile.UpdateUserField.phone.ChangePhoneFragmentArguments
import com.jalverel.helpontour.Modules.navigation.NavigationChildFragment
import com.jalverel.helpontour.Modules.navigation.NavigationFragment
import com.jalverel.helpontour.Modules.navigation.NavigationFragmentListener
import com.jalverel.helpontour.Modules.privateProfile.PrivateProfileAdapter
import com.jalverel.helpontour.Modules.publicProfile.PublicProfileFragment
import com.jalverel.helpontour.Modules.turbolinks.TurbolinksFragment
import com.jalverel.helpontour.R
import com.jalverel.helpontour.Utils
import com.jalverel.helpontour.main_activity.copyFCMToken
import dmax.dialog.SpotsDialog

/**
 * A different DeleteAccountRequest can be passed in; otherwise DeleteAccountRequestImpl is used
 * for account deletion.
 */
class ProfileFlowManager(
    private val displayCloseButton: Boolean,
    private val userRepository: UserRepository,
    private val mainActivity: MainActivity,
    private val deleteAccountRequest: DeleteAccountRequest = DeleteAccountRequestImpl()
) : NavigationFragmentListener {
    /**
     * Starts as a no-op. It is called only from the close button that currentChildFragmentChanged
     * installs on the root screen.
     */
    var onClose: () -> Unit = {}
    /**
     * Every screen opened by this manager is pushed here. It is declared above the init block, so
     * it already exists when init pushes the root.
     */
    private val navFragment = NavigationFragment()
    val rootFragment: Fragment
        get() = navFragment

    /**
     * Used only by the web-profile branch of init. The parameter shadows the property but receives
     * the same repository. The country, avatar and picker handlers capture this adapter, so a
     * successful update reloads this adapter's page.
     */
    private fun createPrivateProfileAdapter(userRepository: UserRepository): PrivateProfileAdapter {
        val adapter = PrivateProfileAdapter(userRepository)
        adapter.onChangeEmail = ::onChangeEmail
        // Prefills the current username, or null when there is no user. It passes "username" as
        // the attribute key for ChangeAttributeFragment.
        adapter.onChangeUsername = {
            val title = App.context.getString(R.string.profile_change_username_title)
            val attr = App.context.getString(R.string.profile_change_username_subtitle)
            val hint = App.context.getString(R.string.profile_change_username_input_hint)
            val submit = App.context.getString(R.string.profile_change_username_submit_button)
            onChangeAttribute(false, userRepository.user?.username, title, attr, hint, submit, "username")
        }
        adapter.onChangePassword = ::onChangePassword
        adapter.onChangePostalCode = ::onChangePostalCode
        adapter.onChangeCountry = {
            openChangeCountryScreen(this.mainActivity, changeCountryCallback(adapter))
        }
        adapter.onChangeAvatar = {
            openChangeAvatarScreen(this.mainActivity, changeAvatarCallback(adapter))
        }
        adapter.onChangePhone = { title, description, placeholder, buttonCaption,
                                  phoneNumber, phoneNumberCountryCode ->
            this.navFragment.push(
                ChangePhoneFragment.create(
                    ChangePhoneFragmentArguments(
                        title, description, placeholder,
                        buttonCaption, phoneNumber, phoneNumberCountryCode
                    )
                )
            )
        }
        adapter.onLogout = ::onLogout
        adapter.onCopyFCMToken = ::onCopyFCMToken
        // The adapter gives its arguments in a different order from onChangeAttribute, so this
        // lambda reorders them. Mixing up attribute and title here would send the title as the
        // field key.
        adapter.onChangeAttribute = { isMultiline, attribute, value, description,
                                      hint, submit, title ->
            onChangeAttribute(isMultiline, value, title, description, hint, submit, attribute)
        }
        // Only attribute, options and value are passed on; the title from the adapter is dropped.
        adapter.onChangePickerAttribute = { attribute, options, value, title ->
            openPickerScreen(mainActivity, attribute, options, value, pickerCallback(adapter))
        }
        adapter.onOpenTurbolink = {
            this.mainActivity.openGlobalTurbolink(it, this.navFragment)
        }
        adapter.onOpenWebLink = {
            onOpenWebLink(it)
        }
        // Pages opened from the private profile reuse this adapter, so their actions also come
        // back to this manager.
        adapter.onOpenPrivateProfile = {
            navFragment.push(TurbolinksFragment.create(it, adapter), false)
        }
        adapter.onOpenShop = {
            onOpenWebLink(it)
        }
        // The "Sign Up" button dismisses the alert and signs the user out. "Cancel" only closes
        // the alert.
        adapter.onNotAutrorizedError = {
            AlertDialog.Builder(this.mainActivity)
                .setMessage(ApiUnauthorizedError().description)
                .setNeutralButton(
                    "Sign Up"
                ) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                    // Signing out is the only way out of the unauthorized state offered here.
                    onLogout()
                }
                .setNegativeButton("Cancel", null).show()
        }
        adapter.onDeleteAccount = ::showDeleteAccountAlert
        return adapter
    }

    /**
     * Null title, description, hint and submit become empty strings, but value can stay null.
     * attribute is the key the edit screen updates.
     */
    private fun onChangeAttribute(isMultiline: Boolean, value: String?,
                                  title: String?, description: String?,
                                  hint: String?, submit: String?, attribute: String) {
        val config = UpdateUserFieldScreenConfig(
            isMultiline, value, title ?: "",
            description ?: "", hint ?: "", submit ?: ""
        )
        navFragment.push(ChangeAttributeFragment.create(attribute, config))
    }

    private fun onChangeEmail() {
        navFragment.push(ChangeEmailFragment())
    }

    private fun onChangePassword() {
        navFragment.push(ChangePasswordFragment())
    }

    /**
     * Works like the username edit but uses the "postal_code" key. The current postal code is
     * prefilled, or null when there is no user.
     */
    private fun onChangePostalCode() {
        val title = App.context.getString(R.string.profile_change_postal_code_title)
        val attr = App.context.getString(R.string.profile_change_postal_code_subtitle)
        val hint = App.context.getString(R.string.profile_change_postal_code_input_hint)
        val submit = App.context.getString(R.string.profile_change_postal_code_submit_button)
        val config = UpdateUserFieldScreenConfig(
            false, userRepository.user?.postalCode, title,
            attr, hint, submit
        )
        navFragment.push(ChangeAttributeFragment.create("postal_code", config))
    }

    /**
     * Does nothing when there is no user or no public profile URL. A missing username becomes an
     * empty nickname.
     */
    private fun onOpenPublicProfile() {
        val user = userRepository.user ?: return
        val link = user.publicProfileUrl ?: return
        val nickname = user.username ?: ""
        val fragment = PublicProfileFragment.create(nickname, link)
        navFragment.push(fragment)
    }

    private fun onLogout() {
        mainActivity.signOut()
    }

    private fun onCopyFCMToken() {
        this.mainActivity.copyFCMToken()
    }

    private fun onOpenWebLink(link: String) {
        mainActivity.openBrowser(link)
    }

    /**
     * Only the "Delete" button goes on to deleteAccount. The alert is dismissed before the request
     * starts.
     */
    private fun showDeleteAccountAlert() {
        AlertDialog.Builder(mainActivity)
            .setMessage("Delete your account?")
            .setNeutralButton(
                "Delete"
            ) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                deleteAccount()
            }
            .setNegativeButton("Cancel", null).show()
    }

    /**
     * Without a user id the method returns before any progress dialog is shown, so nothing appears
     * on screen.
     */
    private fun deleteAccount() {
        val userId = userRepository.user?.id ?: return
        // The progress dialog stays up until one of the completion branches dismisses it.
        val progress = SpotsDialog(mainActivity)
        progress.show()
        deleteAccountRequest.execute(userId, deleteAccountCompletion(progress, this))
    }

    /**
     * Receives the manager explicitly so the completion can reach its private handlers. Success
     * signs the user out; failure shows the error's description in a dialog.
     */
    private fun deleteAccountCompletion(progress: android.app.AlertDialog, manager: ProfileFlowManager) =
        object : DeleteAccountRequest.Completion {
            override fun success() {
                progress.dismiss()
                manager.onLogout()
            }

            override fun failure(error: ApiError) {
                progress.dismiss()
                Utils.displayDialog(manager.mainActivity, error.description)
            }
        }

    /**
     * The completion gets null on success or an ApiError on failure, as the shared callback
     * expects.
     */
    private fun openChangeCountryScreen(activity: MainActivity, completion: (ApiError?) -> Unit) {
        activity.userProfileUpdater.updateCountry(completion)
    }

    /**
     * Stores an activity-result hook before the picker dialog opens, so the chosen image comes
     * back through MainActivity. The hook is cleared only when a result yields an image. A result
     * that gives no image leaves the hook in place, and no upload starts.
     */
    private fun openChangeAvatarScreen(activity: MainActivity, completion: (ApiError?) -> Unit) {
        val imagePicker = ImagePicker(activity)
        activity.waitForActivityResult = { requestCode, resultCode, data ->
            imagePicker.getImageFromActivityResult(requestCode, resultCode, data)?.toMultipartRequestImage()?.let {
                // Clearing the hook before the upload stops a later activity result from starting
                // another avatar update.
                activity.waitForActivityResult = null
                activity.userProfileUpdater.updateAvatar(it, completion)
            }
        }
        imagePicker.showPickerDialog(activity, activity.getString(R.string.profile_select_avatar_title))
    }

    /**
     * Null options become an empty list. indexOf gives -1 when value is missing or null, and that
     * turns into no selection. Example: with options ["S","M","L"], the value "M" selects 1 and
     * "XL" selects nothing.
     */
    private fun openPickerScreen(activity: MainActivity, attribute: String, options: List<String>?, value: String?, completion: (ApiError?) -> Unit) {
        val items = options ?: emptyList()
        val modalDialog = ModalDialogFragment()
        val picker = PickerFragment()
        modalDialog.setContentFragment(picker)
        picker.items = items
        picker.selectedIndex = items.indexOf(value).takeIf { it >= 0 }
        picker.onClose = { modalDialog.dismiss() }
        // The dialog closes first, then one attribute is sent as a single-entry map, such as
        // attribute to "L" for index 2.
        picker.onItemSelected = { index ->
            modalDialog.dismiss()
            activity.userProfileUpdater.updateAttributes(mapOf(attribute to items[index]), completion)
        }
        // Shown as a modal through the activity's fragment manager, tagged "PickerFragment".
        modalDialog.show(activity.supportFragmentManager.beginTransaction(), "PickerFragment")
    }

    /**
     * After a change made from the web profile, shows the error or reloads the page.
     */
    private fun changeCountryCallback(adapter: PrivateProfileAdapter): (ApiError?) -> Unit = { error ->
        if (error != null) Utils.displayDialog(mainActivity, error.description) else adapter.forceReload?.invoke()
    }

    /**
     * Avatar and picker updates reuse the country callback, so changing that callback changes all
     * three.
     */
    private fun changeAvatarCallback(adapter: PrivateProfileAdapter) = changeCountryCallback(adapter)

    /**
     * A picker update reloads the page when it succeeds, the same as a country change.
     */
    private fun pickerCallback(adapter: PrivateProfileAdapter) = changeCountryCallback(adapter)

    /**
     * Puts the close button back each time the root becomes the current child, and only if
     * displayCloseButton is set. The previous fragment is not used.
     */
    override fun currentChildFragmentChanged(old: NavigationChildFragment?, fragment: NavigationChildFragment?) {
        if (fragment == navFragment.rootFragment && this.displayCloseButton) {
            val closeButton = CloseButton(this.mainActivity)
            this.navFragment.toolbarManager?.setLeftIcon(closeButton) {
                this.onClose()
            }
        }
    }

    /**
     * Chooses the root screen once, at construction.
     */
    init {
        // The native branch wires the edit, phone, logout, delete, token, link and public-profile
        // handlers. It sets no country, avatar or picker handlers.
        if (ArtistConfig.shared.privateProfile.isNative) {
            val profileViewController = ProfileFragment()
            profileViewController.onChangeEmail = ::onChangeEmail
            profileViewController.onChangePassword = ::onChangePassword
            // Phone edits push ChangePhoneFragment with the values exactly as the screen supplies
            // them, the same as the adapter path.
            profileViewController.onChangePhone = { title, description, placeholder, buttonCaption,
                                                    phoneNumber, phoneNumberCountryCode ->
                this.navFragment.push(
                    ChangePhoneFragment.create(
                        ChangePhoneFragmentArguments(
                            title, description, placeholder,
                            buttonCaption, phoneNumber, phoneNumberCountryCode
                        )
                    )
                )
            }
            profileViewController.onLogout = ::onLogout
            profileViewController.onDeleteAccount = ::showDeleteAccountAlert
            profileViewController.onCopyFCMToken = ::onCopyFCMToken
            profileViewController.onOpenWebLink = {
                this.onOpenWebLink(it)
            }
            profileViewController.onOpenPublicProfile = ::onOpenPublicProfile
            // Reorders the arguments the same way as the adapter path before calling
            // onChangeAttribute.
            profileViewController.onChangeAttribute = { isMultiline, attribute, value, description,
                                                        hint, submit, title ->
                onChangeAttribute(isMultiline, value, title, description, hint, submit, attribute)
            }
            navFragment.pushRootFragment(profileViewController)
        } else {
            // When there is no user or no profile HTML URL, no root is pushed and the stack stays
            // empty.
            val url = userRepository.user?.profileHtmlUrl
            if (url != null) {
                val adapter = createPrivateProfileAdapter(userRepository)
                navFragment.pushRootFragment(TurbolinksFragment.create(url, adapter))
            }
        }
        // Registration lets currentChildFragmentChanged receive changes to the stack.
        navFragment.addListener(this)
    }
}
