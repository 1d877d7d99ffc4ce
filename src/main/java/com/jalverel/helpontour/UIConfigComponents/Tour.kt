/*
 * Describes the tour section of a UI configuration as a kotlinx.serialization model, mapping
 * hyphenated config keys onto camelCase properties through SerialName.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only item is a var, so it can be replaced after decoding while the other properties stay fixed.
 */
@Serializable
class Tour (
    val title: String,
    var item: TourItem,
    @SerialName("empty-screen") val emptyScreen: EmptyScreen,
    @SerialName("segmented-control") val segmentedControl: SegmentedControl,
) {
    /**
     * Colors stay as raw strings with no parsing here, and all four labels share the LabelParams
     * shape.
     */
    @Serializable
    class TourItem (
        @SerialName("background-color") val backgroundColor: String,
        @SerialName("disclosure-icon-tint") val disclosureIconTint: String,
        @SerialName("month-label") val monthLabel: LabelParams,
        @SerialName("date-label") val dateLabel: LabelParams,
        @SerialName("address-label") val addressLabel: LabelParams,
        @SerialName("venue-label") val venueLabel: LabelParams,
    )
}
