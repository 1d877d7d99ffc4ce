/*
 * Backs the profile screen by turning the configured native profile items and the user held in
 * UserRepository into a list of row models, published through LiveData with the avatar, name,
 * number and error text. Row taps are turned into calls on the callback properties the view
 * assigns. Edits to name, number, country and avatar go through the injected request objects. On
 * success the returned user replaces the repository user; on failure the error description is
 * published. A country change is shown at once through temporaryCountryCode until its request
 * finishes.
 */
package com.jalverel.helpontour.Modules.Profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.Requests.UpdateUserAvatarRequest
import com.jalverel.helpontour.API.Requests.UpdateUserAvatarRequestInterface
import com.jalverel.helpontour.API.Requests.UpdateUserRequest
import com.jalverel.helpontour.API.Requests.UpdateUserRequestInterface
import com.jalverel.helpontour.API.services.UpdateCurrentUserService
import com.jalverel.helpontour.App
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Data.UserRepository
import com.jalverel.helpontour.Misc.CountryInfo
import com.jalverel.helpontour.Misc.MultipartRequestImage
import com.jalverel.helpontour.Models.User
import com.jalverel.helpontour.UIConfigComponents.ProfileItem

class ProfileViewModel(
  private val userRepository: UserRepository,
  private val updateUserRequest: UpdateUserRequestInterface = UpdateUserRequest(),
  private val updateCurrentUserService: UpdateCurrentUserService = App.updateCurrentUserService,
  private val updateAvatarRequest: UpdateUserAvatarRequestInterface = UpdateUserAvatarRequest()
) : ViewModel() {

  /**
   * Callbacks assigned by the host and invoked only from onItemClick; the defaults do nothing, and
   * the nullable ones are skipped while unset.
   */
  var onChangeAvatar: () -> Unit = {}
  var onChangePassword: () -> Unit = {}
  var onChangeEmail: () -> Unit = {}
  var onChangeCountry: () -> Unit = {}
  /**
   * Argument order as passed by onItemClick: multiline flag, attribute key, current value,
   * description, placeholder, save-button caption, caption.
   */
  var onChangeAttribute: ((Boolean, String, String?, String, String, String, String) -> Unit)? = null
  var onOpenWebLink: ((String) -> Unit)? = null
  /**
   * Argument order: title, description, placeholder, button caption, current phone number, phone
   * number country code.
   */
  var onChangePhone: ((String, String, String, String, String?, String?) -> Unit)? = null
  var onOpenPublicProfile: () -> Unit = {}
  var onCopyPushToken: () -> Unit = {}
  var onLogout: () -> Unit = {}
  var onDeleteAccount: () -> Unit = {}
  
  val error: LiveData<String?> get() = _error
  private val _error = MutableLiveData<String?>()

  val avatarUrl: LiveData<String?> get() = _avatarUrl
  private val _avatarUrl = MutableLiveData<String?>()

  val memberCardName: LiveData<String?> get() = _memberCardName
  private val _memberCardName = MutableLiveData<String?>()

  val userNumber: LiveData<String?> get() = _userNumber
  private val _userNumber = MutableLiveData<String?>()

  val profileItems: LiveData<List<ProfileItemUIModel>> get() = _profileItems
  private val _profileItems = MutableLiveData<List<ProfileItemUIModel>>()

  /**
   * Read from the repository user on every access, so these follow the latest saved user and are
   * null when there is none.
   */
  val postalCode: String? get() = userRepository.user?.postalCode

  val username: String? get() = userRepository.user?.username

  val userCountryCode: String? get() = userRepository.user?.countryCode

  /**
   * Pending country code shown by countryTitle while its update request is in flight; cleared in
   * the request's completion.
   */
  private var temporaryCountryCode: String? = null

  /**
   * Copies the saved user's values back into the LiveData, replacing anything the screen showed
   * from an unsaved edit.
   */
  fun resetToSavedState() {
    _avatarUrl.value = userRepository.user?.avatarUrl
    _memberCardName.value = userRepository.user?.name
    _userNumber.value = userRepository.user?.number
  }

  /**
   * Rows are rebuilt at once from the cached user, then rebuilt again with the saved state once
   * the service reports success; failure only publishes the error.
   */
  fun reload() {
    updateCurrentUserService.update(
      { resetToSavedState(); reloadProfileItems() },
      { _error.value = it.description }
    )
    reloadProfileItems()
  }

  fun updateNameAndNumber(name: String?, number: String?) {
    // Elvis binds tighter than ==, so null and empty compare equal: a stored null name and an
    // entered "" count as unchanged, and no request is sent when both fields match.
    if (userRepository.user?.name ?: "" == name ?: "" && userRepository.user?.number ?: "" == number ?: "") return
    updateUserData(name = name, number = number, countryCode = null)
  }

  fun updateAvatar(avatar: MultipartRequestImage) {
    // Without a signed-in user id the call returns silently, with no error published.
    val userId = userRepository.user?.id ?: return

    updateAvatarRequest.execute(
      userId,
      avatar,
      object : UpdateUserRequestInterface.Completion {
        override fun success(user: User?) {
          // The returned user may be null, in which case the repository is cleared and avatarUrl
          // becomes null.
          userRepository.user = user
          _avatarUrl.value = userRepository.user?.avatarUrl
          reloadProfileItems()
        }
        override fun failure(error: ApiError) {
          _error.value = error.description
        }
      }
    )
  }

  fun updateCountryCodeTo(countryCode: String) {
    // Set before the request so the rebuilt rows show the chosen country immediately.
    temporaryCountryCode = countryCode
    reloadProfileItems()
    updateUserData(
      name = null,
      number = null,
      countryCode = countryCode,
      afterCompletion = {
        temporaryCountryCode = null
        reloadProfileItems()
      }
    )
  }

  fun dismissErrorMessage() {
    _error.value = null
  }

  /**
   * Indices match rows because reloadProfileItems emits one row per config item in order; with 5
   * configured items, index 5 is the extra test-mode row and anything larger is ignored.
   */
  fun onItemClick(index: Int) {
    val profileConfig = ArtistConfig.shared.privateProfile.nativeProfileItems

    when (index) {
      in profileConfig.indices -> {
        val item = profileConfig[index]
        when (item.type) {
          ProfileItem.ItemType.AVATAR -> onChangeAvatar()
          ProfileItem.ItemType.PASSWORD -> onChangePassword()
          ProfileItem.ItemType.EMAIL -> onChangeEmail()
          ProfileItem.ItemType.COUNTRY -> onChangeCountry()
          // The return is reached only when onChangePhone is unset, since invoke yields Unit
          // otherwise.
          ProfileItem.ItemType.PHONE_NUMBER -> onChangePhone?.invoke(
            "Phone number",
            "Enter your phone number",
            "Phone",
            "UPDATE",
            userRepository.user?.phoneNumber,
            userRepository.user?.phoneNumberCountryCode
          ) ?: return
          ProfileItem.ItemType.ATTRIBUTE -> {
            val params = item.updateAttributeParams ?: return
            val user = userRepository.user ?: return
            // The first argument is the negation of isInputTypeSingleLine, so true requests a
            // multiline editor.
            onChangeAttribute?.invoke(
              !params.editScreenParams.isInputTypeSingleLine,
              params.attribute,
              user.getStringPropertyValue(params.attribute),
              params.editScreenParams.description,
              params.editScreenParams.placeholder,
              params.editScreenParams.saveButtonCaption,
              params.caption
            ) ?: return
        }
          ProfileItem.ItemType.BUTTON -> {
            val params = item.buttonParams ?: return
            // A null action ends the click without any callback.
            when (params.action ?: return) {
              ProfileItem.ButtonParams.Action.OPEN_LINK -> params.url?.let {
                onOpenWebLink?.invoke(it)
              }
              ProfileItem.ButtonParams.Action.OPEN_PUBLIC_PROFILE -> onOpenPublicProfile()
              ProfileItem.ButtonParams.Action.DELETE_ACCOUNT -> onDeleteAccount()
              ProfileItem.ButtonParams.Action.LOG_OUT -> onLogout()
              else -> Unit
            }
          }
          else -> Unit
        }
      }
      // The item right after the configured ones is the test-mode "copy token" button
      profileConfig.size -> {
        onCopyPushToken()
      }
    }
  }

  /**
   * All three keys are always sent, with null for fields not being changed.
   */
  private fun updateUserData(
    name: String?,
    number: String?,
    countryCode: String?,
    afterCompletion: (() -> Unit) = {}
  ) {
    val userId = userRepository.user?.id ?: return
    val parameters = mapOf(
      "first_name" to name,
      "number" to number,
      "country_code" to countryCode
    )
    updateUserRequest.execute(
      userId,
      parameters,
      object : UpdateUserRequestInterface.Completion {
        override fun success(user: User?) {
          // Rows are not rebuilt here; only callers that pass afterCompletion, such as
          // updateCountryCodeTo, trigger a rebuild.
          userRepository.user = user
          afterCompletion()
        }

        override fun failure(error: ApiError) {
          // The error is shown, the LiveData fields go back to the saved user, and afterCompletion
          // still runs so a pending country code is cleared.
          _error.value = error.description
          resetToSavedState()
          afterCompletion()
        }
      }
    )
  }

  private val countryTitle: String?
    get() {
      // A pending code takes priority over the saved one; with neither, the country row shows an
      // empty string.
      val countryCode = temporaryCountryCode ?: userRepository.user?.countryCode ?: return null
      return CountryInfo(countryCode).titleWithFlag()
    }

  private fun reloadProfileItems() {
    val config = ArtistConfig.shared.privateProfile.nativeProfileItems
    // Each config type must carry the data its row needs: the !! calls throw when a style,
    // attribute params or button params are missing.
    val newItems = config.map { item ->
      when (item.type) {
        ProfileItem.ItemType.MEMBER_CARD -> ProfileMemberCardItemUIModel()
        ProfileItem.ItemType.SEPARATOR -> ProfileSeparatorItemUIModel()
        ProfileItem.ItemType.AVATAR -> {
          ProfileAvatarItemUIModel(userRepository.user?.avatarUrl, item.avatarItemStyle()!!)
        }
        ProfileItem.ItemType.PASSWORD, ProfileItem.ItemType.EMAIL, ProfileItem.ItemType.COUNTRY, ProfileItem.ItemType.PHONE_NUMBER, ProfileItem.ItemType.ATTRIBUTE -> {
          val (title, text) = when {
            item.type == ProfileItem.ItemType.EMAIL -> Pair(
              "Email",
              userRepository.user?.email ?: ""
            )
            item.type == ProfileItem.ItemType.PASSWORD -> Pair("Password", "************")
            item.type == ProfileItem.ItemType.COUNTRY -> Pair("Country", countryTitle ?: "")
            item.type == ProfileItem.ItemType.PHONE_NUMBER -> Pair(
              "Phone number",
              userRepository.user?.phoneNumber ?: ""
            )
            else -> item.updateAttributeParams!!.let {
              Pair(
                it.caption,
                userRepository.user?.getStringPropertyValue(it.attribute) ?: ""
              )
            }
          }
          ProfileAttributeItemUIModel(title, text, item.itemStyle()!!)
        }
        ProfileItem.ItemType.BUTTON -> item.buttonParams!!.let {
          ProfileButtonItemUIModel(it.title, item.buttonStyle()!!)
        }
      }
    }.toMutableList()

    // The copy-token row is appended only for test-mode users and only when a button row exists,
    // reusing the last button's style.
    if (userRepository.user?.canUseTestMode == true)
      (newItems.findLast { it.type == ProfileItemUIModel.Type.BUTTON } as? ProfileButtonItemUIModel)?.let {
        newItems.add(ProfileButtonItemUIModel("Tap to copy the FCM registration token", it.style))
      }
    // setValue is used, so this must run on the main thread.
    _profileItems.value = newItems
  }
}
