/*
 * Picker screen style; wraps the TableCell used for its rows.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.Serializable

@Serializable
class PickerScreen(val cell: TableCell)
