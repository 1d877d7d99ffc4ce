/*
 * Holds a board title and a navbar label, the latter read from the "android-navbar-title" key.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class CommunityBoard(
    val title: String,
    @SerialName("android-navbar-title")val navbarTitle: LabelParams
)
