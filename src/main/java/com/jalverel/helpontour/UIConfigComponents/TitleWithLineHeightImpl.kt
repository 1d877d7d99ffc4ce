/*
 * Serializable title style that satisfies both the Title and TitleWithLineHeight contracts with
 * one object.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON keys "line-height" and "font-size" bind to the camel-case properties; font and color keep
 * their property names.
 */
@Serializable
class TitleWithLineHeightImpl(
    @SerialName("line-height")
    override val lineHeight: Int,
    override val font: Font,
    @SerialName("font-size")
    override val fontSize: Float,
    override val color: String
) : Title, TitleWithLineHeight
