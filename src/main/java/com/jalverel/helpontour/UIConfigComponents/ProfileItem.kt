/*
 * Decodes one row of a profile screen. Only type is required. Every other key defaults to null, so
 * a row carries just the params and style its type uses. The three styles are private and read
 * through the same-named functions, which return null when the key was absent.
 * UpdateAttributeParams pairs an attribute name and caption with the texts of its edit screen.
 * ButtonParams has a title plus an optional action and url.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Which style key is read depends on type: avatar-style for AVATAR, button-style for BUTTON and
 * item-style for the rows with a caption and a value.
 */
@Serializable
class ProfileItem(
    val type: ItemType,
    @SerialName("update-attribute-params") val updateAttributeParams: UpdateAttributeParams? = null,
    @SerialName("button-params") val buttonParams: ButtonParams? = null,
    @SerialName("item-style") private val _itemStyle: ItemStyle? = null,
    @SerialName("avatar-style") private val _avatarItemStyle: AvatarItemStyle? = null,
    @SerialName("button-style") private val _buttonStyle: ButtonStyle? = null
) {
    fun itemStyle() = _itemStyle
    fun avatarItemStyle() = _avatarItemStyle
    fun buttonStyle() = _buttonStyle

    /**
     * These constants have no SerialName, so JSON must spell them exactly, e.g. "PHONE_NUMBER".
     */
    enum class ItemType { MEMBER_CARD, SEPARATOR, AVATAR, PASSWORD, EMAIL, COUNTRY, PHONE_NUMBER, ATTRIBUTE, BUTTON }

    @Serializable
    class UpdateAttributeParams(
        val attribute: String,
        val caption: String,
        @SerialName("edit-screen-params") val editScreenParams: EditScreenParams
    ) {
        @Serializable
        class EditScreenParams(
            @SerialName("is-input-type-single-line") val isInputTypeSingleLine: Boolean,
            val description: String,
            val placeholder: String,
            @SerialName("save-button-caption") val saveButtonCaption: String
        )
    }

    /**
     * Either action or url, or both, may be absent.
     */
    @Serializable
    class ButtonParams(val title: String, val action: Action? = null, val url: String? = null) {
        enum class Action { OPEN_LINK, OPEN_PUBLIC_PROFILE, DELETE_ACCOUNT, LOG_OUT }
    }

    @Serializable
    class ItemStyle(
        @SerialName("caption-label") val captionLabel: LabelParams,
        @SerialName("title-label") val titleLabel: LabelParams,
        @SerialName("background-color") val backgroundColor: String
    )

    @Serializable
    class AvatarItemStyle(@SerialName("placeholder-color") val placeholderColor: String)

    /**
     * text-alignment falls back to LEFT when missing; title label and background are required.
     */
    @Serializable
    class ButtonStyle(
        @SerialName("text-alignment") val textAlignment: TextAlignment = TextAlignment.LEFT,
        @SerialName("title-label") val titleLabel: LabelParams,
        @SerialName("background-color") val backgroundColor: String
    ) {
        enum class TextAlignment { LEFT, CENTER }
    }
}
