/*
 * Holds the serializable web tour settings: a title, a URL and a kebab-case flag for a two-line
 * header.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class WebTour(
    @SerialName("use-two-lines-header")
    val useTwoLinesHeader: Boolean,
    val title: String,
    val url: String,
)
