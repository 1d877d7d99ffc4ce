/*
 * Serializable config holding a profile attribute update screen's title and hint.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.Serializable

@Serializable
class ProfileUpdateAttributeScreen(
    val title: TitleImpl,
    val hint: TitleImpl,
)
