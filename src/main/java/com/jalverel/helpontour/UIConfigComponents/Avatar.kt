/*
 * Avatar style decoded from JSON; holds only the background color string.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class Avatar(@SerialName("background-color") val backgroundColor: String)
