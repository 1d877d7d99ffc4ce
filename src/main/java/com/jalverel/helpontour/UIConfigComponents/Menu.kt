/*
 * Decodes menu settings: a separator color string from the "cell-separator-color" key, plus
 * sections that each hold a list of items.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class Menu (
    @SerialName("cell-separator-color")
    val cellSeparatorColor: String,
    val sections: List<Section>
){
    @Serializable
    class Section (
        val items: List<MenuItem>
    )
}
