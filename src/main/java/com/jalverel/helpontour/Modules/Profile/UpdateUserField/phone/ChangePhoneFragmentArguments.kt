/*
 * A serializable holder for the texts and the current phone number that create() stores in the
 * fragment's arguments.
 */
package com.jalverel.helpontour.Modules.Profile.UpdateUserField.phone

import java.io.Serializable

class ChangePhoneFragmentArguments(
        val title: String?,
        val description: String?,
        val placeholder: String?,
        val buttonCaption: String?,
        val phoneNumber: String?,
        val phoneNumberCountryCode: String?
):Serializable
