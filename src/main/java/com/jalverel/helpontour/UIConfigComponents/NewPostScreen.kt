/*
 * Holds the new-post screen's style settings as immutable values that kotlinx.serialization
 * decodes, with SerialName mapping each hyphenated key to its property; the nested classes
 * describe the submit button, the photo button and the text input.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails when any of the seven keys is missing.
 */
@Serializable
class NewPostScreen(
    @SerialName("background-color")
    val backgroundColor: String,
    @SerialName("confirm-post-button")
    val confirmPostButton: ConfirmPostButton,
    @SerialName("add-photo-button")
    val addPhotoButton: AddPhotoButton,
    @SerialName("photo-description-label")
    val photoDescriptionLabel: LabelParams,
    @SerialName("remove-button-title-color")
    val removeButtonTitleColor: StateListColor,
    @SerialName("edit-button-title-color")
    val editButtonTitleColor: StateListColor,
    @SerialName("text-input")
    val textInput: TextInput
) {

    @Serializable
    class ConfirmPostButton(
        @SerialName("background-color")
        val backgroundColor: String,
        val title: TitleImpl
    )

    /**
     * "label" needs no SerialName because the key matches the property name.
     */
    @Serializable
    class TextInput(
        @SerialName("background-color")
        val backgroundColor: String,
        @SerialName("placeholder-color")
        val placeholderColor: String,
        val label: TitleImpl,
    )

    /**
     * Background and border take StateListColor values, unlike ConfirmPostButton's single string
     * background.
     */
    @Serializable
    class AddPhotoButton(
        val icon: String,
        val title: TitleWithStatelistColorImpl,
        @SerialName("background-color")
        val backgroundColor: StateListColor,
        @SerialName("border-color")
        val borderColor: StateListColor
    )
}
