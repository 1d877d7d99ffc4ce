/*
 * Serializable primary button config: a title label plus a state-list background color read from
 * key "background-color".
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class PrimaryButton(
    val title: LabelWithStateListParams,
    @SerialName("background-color")
    val bgColor: StateListColor
)
