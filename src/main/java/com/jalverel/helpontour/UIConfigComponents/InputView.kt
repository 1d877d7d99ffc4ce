/*
 * Input-field style decoded from JSON: background color, text label style and placeholder color,
 * all required.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class InputView(
    @SerialName("background-color") val backgroundColor: String,
    @SerialName("text-params") val textParams: LabelParams,
    @SerialName("placeholder-color") val placeholderColor: String
)
