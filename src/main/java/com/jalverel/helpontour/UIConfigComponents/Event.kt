/*
 * Event screen settings decoded with kotlinx.serialization from hyphenated keys; the raw type
 * string stays private and is read only through two checks.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class Event(
    @SerialName("type") private val type: String,
    @SerialName("title") val titleLabel: LabelParams,
    @SerialName("date-and-location-title") val dateAndLocationLabel: LabelParams,
    @SerialName("info-label") val infoLabel: LabelParams,
    @SerialName("empty-screen") val emptyScreen: EmptyScreen
) {
    /**
     * Case-sensitive exact matches, so any other type value makes both checks false.
     */
    val isNative get() = type == "native"
    val isTurbolinks get() = type == "turbolinks"
}
