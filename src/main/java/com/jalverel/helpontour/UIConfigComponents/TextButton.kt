/*
 * Serializable text button style that holds only the label parameters for its title.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.Serializable

@Serializable
class TextButton(
        val title: LabelWithStateListParams
)
