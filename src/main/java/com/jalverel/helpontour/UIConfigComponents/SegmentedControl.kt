/*
 * Describes a segmented control's styling decoded from JSON: a background color, plus one Item
 * style for the selected segment and one for unselected segments.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class SegmentedControl(
    @SerialName("bg-color")
    val bgColor: String,

    @SerialName("selected-item")
    val selectedItem: Item,

    @SerialName("not-selected-item")
    val notSelectedItem: Item,
) {
    /**
     * label has no SerialName, so its JSON key is "label".
     */
    @Serializable
    class Item(
        @SerialName("bg-color")
        val bgColor: String,

        val label: LabelParams
    )
}
