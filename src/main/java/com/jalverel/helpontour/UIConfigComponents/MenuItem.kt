/*
 * Decodes one menu entry and its style. Each is-property compares the private type string exactly
 * against one of six values, and isSupported is true only when one matches, so "Link" with a
 * capital letter is unsupported. When their keys are missing, url defaults to an empty string,
 * visibility to ALL and label alignment to LEFT. icon, accessory-icon and accessory-icon-color
 * default to null.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * type selects the action; an unknown type makes the item unsupported, so the menu hides it.
 */
@Serializable
class MenuItem(
    private val type: String,
    val title: String,
    val url: String = "",
    val icon: String? = null,
    @SerialName("accessory-icon") val accessoryIcon: String? = null,
    val visibility: Visibility = Visibility.ALL,
    val style: MenuItemStyle
) {
    enum class Visibility { ALL, SUBSCRIBERS, NON_SUBSCRIBERS }

    val isLink get() = type == "link"
    val isInAppLink get() = type == "in-app-link"
    val isProfile get() = type == "profile"
    val isNotifications get() = type == "notifications"
    val isMembershipLink get() = type == "membership-link"
    val isARScanner get() = type == "ar-scanner"
    val isSupported get() = isLink || isInAppLink || isProfile || isNotifications || isMembershipLink || isARScanner
}

@Serializable
class MenuItemStyle(
    @SerialName("background-color") val backgroundColor: String,
    val label: LabelParams,
    @SerialName("label-align") val labelAlign: LabelAlign = LabelAlign.LEFT,
    @SerialName("accessory-icon-color") val accessoryIconColor: String? = null
) {
    enum class LabelAlign { LEFT, CENTER }
}
