package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.Serializable

/**
 * Only the last segment of path is used when loading the typeface.
 */
@Serializable
class Font (
    val path: String,
    val name: String
)
