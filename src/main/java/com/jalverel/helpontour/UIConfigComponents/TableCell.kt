/*
 * Serializable style for a table cell, with background and separator colors read from hyphenated
 * keys, plus label parameters.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class TableCell(
    @SerialName("background-color") val backgroundColor: String,
    @SerialName("separator-color") val separatorColor: String,
    val label: LabelParams
)
