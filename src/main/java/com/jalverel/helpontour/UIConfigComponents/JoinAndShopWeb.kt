/*
 * A web screen's title and whether its header uses two lines.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class JoinAndShopWeb(
    val title: String,
    @SerialName("use-two-lines-header")
    val useTwoLinesHeader: Boolean
)
