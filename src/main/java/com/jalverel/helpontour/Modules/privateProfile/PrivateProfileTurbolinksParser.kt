/*
 * Maps an in-app link to a screen destination. parse builds a LinkMatcher over the link and tries
 * the path patterns in a fixed order. It returns a destination for the first pattern that matches,
 * or null when none do. Edit-profile links go to parseEditProfileAttribute, which picks a
 * destination from the `attribute` query value and, for other attributes, from `type`. The nested
 * classes hold the id, link or query values that the parser pulls out.
 */
package com.jalverel.helpontour.Modules.privateProfile

import com.jalverel.helpontour.Misc.linkMatcher.LinkMatcher
import com.jalverel.helpontour.Misc.linkMatcher.LinkMatcherResult
import com.jalverel.helpontour.Modules.turbolinks.parsers.Destination

class PrivateProfileTurbolinksParser(private val link: String) {

    /**
     * The edit pattern is checked first and its result is returned even when it is null, so a
     * matching edit link does not fall through to later patterns. Logout, FCM token copy and
     * account deletion accept any match, while profile and shop links also need isTurbolink to be
     * true.
     */
    fun parse(): Destination? {
        val matcher = LinkMatcher(link)

        matcher.match("fans/users/:id/edit")?.let { return parseEditProfileAttribute(it) }
        if (matcher.match("fans/logout") != null) return LogoutDestination()
        if (matcher.match("fans/copy_fcm_token") != null) return CopyFCMTokenDestination()
        if (matcher.match("fans/delete_account") != null) return DeleteAccountDestination()
        if (matcher.match("fans/users/:id/profile")?.isTurbolink == true) return PrivateProfileDestination(link)
        if (matcher.match("fans/links/shop")?.isTurbolink == true) return ShopDestination(link)

        return null
    }

    // Support Turbolinks for `edit profile` screen
    private fun parseEditProfileAttribute(match: LinkMatcherResult): Destination? {
        // Both the `:id` path value and the `attribute` query value are required, and missing
        // either gives null. The id goes through toInt, so it must be a decimal integer string or
        // NumberFormatException is thrown.
        val id = match.pathValues["id"] ?: return null
        val attribute = match.queryParams["attribute"] ?: return null
        // Fixed attributes map to dedicated screens by id. phone_number fills missing texts with
        // empty strings but keeps the number and country code nullable. Any other attribute uses
        // `type`: for example `?attribute=bio&type=multiline` gives multiline true, `singleline`
        // gives false, `picker` reads picker_options as a list, and a missing or unknown type
        // gives null.
        return when(attribute) {
            "email" -> ChangeEmailDestination(id.toInt())
            "username" -> ChangeUsernameDestination(id.toInt())
            "password" -> ChangePasswordDestination(id.toInt())
            "postal_code" -> ChangePostalCodeDestination(id.toInt())
            "country" -> ChangeCountryDestination(id.toInt())
            "avatar" -> ChangeAvatarDestination(id.toInt())
            "phone_number" -> ChangePhoneDestination(
                attribute = attribute,
                description = match.queryParams["description"] ?: "",
                placeholder = match.queryParams["placeholder"] ?: "",
                buttonCaption = match.queryParams["save_button_caption"] ?: "",
                title = match.queryParams["title"] ?: "",
                phoneNumber = match.queryParams["value"],
                countryCode = match.queryParams["phone_number_country_code"]
            )
            // Other attributes are edited according to the requested `type`
            else -> when (match.queryParams["type"]) {
                in listOf("multiline", "singleline") -> ChangeAttributeDestination(
                    multiline = match.queryParams["type"] == "multiline",
                    attribute = attribute,
                    description = match.queryParams["description"],
                    placeholder = match.queryParams["placeholder"],
                    buttonCaption = match.queryParams["save_button_caption"],
                    title = match.queryParams["title"],
                    value = match.queryParams["value"],
                )
                "picker" -> ChangePickerAttributeDestination(
                    attribute = attribute,
                    pickerOptions = match.arrayQueryParams["picker_options"],
                    selectedPickerOption = match.queryParams["selected_picker_option"],
                    title = match.queryParams["title"],
                )
                else -> null
            }
        }
    }

    class ChangeEmailDestination(val id: Int) : Destination

    class ChangeUsernameDestination(val id: Int) : Destination

    class ChangePasswordDestination(val id: Int) : Destination

    class ChangePostalCodeDestination(val id: Int) : Destination

    class ChangeCountryDestination(val id: Int) : Destination

    class ChangeAvatarDestination(val id: Int) : Destination

    class DeleteAccountDestination : Destination

    class PrivateProfileDestination(val link: String) : Destination

    class ShopDestination(val link: String) : Destination

    /**
     * A generic text editor screen, where a null field means the matching query parameter was
     * absent.
     */
    class ChangeAttributeDestination(
        val multiline: Boolean,
        val attribute: String,
        val description: String?,
        val placeholder: String?,
        val buttonCaption: String?,
        val title: String?,
        val value: String?
    ) : Destination

    /**
     * The parser fills the text fields with empty strings when they are absent, while phoneNumber
     * and countryCode may be null.
     */
    class ChangePhoneDestination(
        val attribute: String,
        val description: String?,
        val placeholder: String?,
        val buttonCaption: String?,
        val title: String?,
        val phoneNumber: String?,
        val countryCode: String?
    ) : Destination

    /**
     * pickerOptions comes from the array form of the picker_options query parameter.
     */
    class ChangePickerAttributeDestination(
        val attribute: String,
        val pickerOptions: List<String>?,
        val selectedPickerOption: String?,
        val title: String?
    ) : Destination

    class LogoutDestination : Destination

    class CopyFCMTokenDestination : Destination
}
