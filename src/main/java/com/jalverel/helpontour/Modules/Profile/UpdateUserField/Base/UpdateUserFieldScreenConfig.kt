/*
 * Serializable bundle of the field's mode, starting text and the screen's labels, applied once by
 * setup.
 */
package com.jalverel.helpontour.Modules.Profile.UpdateUserField.Base

import java.io.Serializable

class UpdateUserFieldScreenConfig(val isMultiline: Boolean, val initialValue: String?, val title: String, val subtitle: String, val hint: String,
                                  val buttonTitle: String) : Serializable
