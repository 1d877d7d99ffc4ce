/*
 * Holds empty-screen title and subtitle labels, whose keys match the property names.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.Serializable

@Serializable
class EmptyScreen(
    val title: LabelParams,
    val subtitle: LabelParams
)
