/*
 * Holds a central button's settings decoded with kotlinx.serialization from hyphenated keys; the
 * type string decides whether the button is a scanner, a menu or hidden, and two optional nested
 * blocks describe its look.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both appearance blocks default to null, so input may omit either or both.
 */
@Serializable
class CentralButton(
    val type: String,
    @SerialName("appearance-mode-images")
    val appearanceModeImages: AppearanceModeImages? = null,
    @SerialName("appearance-mode-native-rendering")
    val appearanceModeNativeRendering: AppearanceModeNativeRendering? = null,
) {
    fun isAR() = type == "scanner"
    fun isMenu() = type == "menu"
    /**
     * The comparisons are exact and case-sensitive, so any other type, such as "Menu" or an empty
     * string, counts as hidden.
     */
    fun isHidden() = isAR() == false && isMenu() == false

    /**
     * None of these fields has a default, so decoding fails if this block is present but lacks any
     * key.
     */
    @Serializable
    class AppearanceModeNativeRendering(
        @SerialName("icon-color")
        val iconColor: String,
        @SerialName("menu-closed-icon")
        val menuClosedIcon: String,
        @SerialName("menu-opened-icon")
        val menuOpenedIcon: String,
        @SerialName("color-normal")
        val colorNormal: String,
        @SerialName("color-highlighted")
        val colorHighlighted: String,
    )

    /**
     * Both image keys are required whenever this block appears.
     */
    @Serializable
    class AppearanceModeImages(
        @SerialName("background-image-normal")
        val backgroundImageNormal: String,
        @SerialName("background-image-pressed")
        val backgroundImagePressed: String,
    )
}
