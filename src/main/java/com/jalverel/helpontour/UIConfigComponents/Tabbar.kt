package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys mix hyphens and an underscore (item_label), so each SerialName must match exactly.
 */
@Serializable
class Tabbar(@SerialName("background-color") val backgroundColor: String,
             @SerialName("selected-item-tint-color") val selectedItemTintColor: String,
             @SerialName("not-selected-item-tint-color") val notSelectedItemTintColor: String,
             @SerialName("item_label") val itemLabel: LabelWithStateListParams,
             val items: List<Item>) {

    /**
     * Each item requires type, text and icon; none has a default.
     */
    @Serializable
    class Item(val type: String, val text: String, val icon: String)
}
