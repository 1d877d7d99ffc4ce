/*
 * Holds the serializable settings of an updates view, read from kebab-case keys, with the profile
 * button as a nested object.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class Updates(
    val title: String,
    @SerialName("view-comments-button-visible")
    val viewCommentsButtonVisible: Boolean,
    @SerialName("profile-button")
    val profileButton: ProfileButton,
) {
    /**
     * The label is nullable, so a JSON null decodes to null.
     */
    @Serializable
    class ProfileButton(
        val label: String?,
        @SerialName("is-hidden")
        val isHidden: Boolean,
    )
}
