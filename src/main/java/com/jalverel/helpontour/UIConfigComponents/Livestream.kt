/*
 * Decodes livestream settings whose only field comes from the "comments" key.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class Livestream (
    @SerialName("comments")
    val comments: CommentsScreen,
)
