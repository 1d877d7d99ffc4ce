package com.jalverel.helpontour.Modules.Picker

import com.jalverel.helpontour.Modules.CountryPicker.CountryPickerCell

/**
 * A list picker row looks like a country picker row: one label from the picker screen config.
 */
typealias PickerItemCell = CountryPickerCell
