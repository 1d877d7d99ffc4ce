/*
 * Serializable private profile config with two item lists and a hidden type string that the
 * getters test.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class PrivateProfile(
    private val type: String,
    @SerialName("native-profile-items")
    val nativeProfileItems: List<ProfileItem>,
    @SerialName("anonymous-native-profile-items")
    val anonymousNativeProfileItems: List<ProfileItem>
) {
    /**
     * Both checks are exact, case-sensitive matches, so any other type leaves both flags false.
     */
    val isNative: Boolean
        get() = this.type == "native"
    val isTurbolinks: Boolean
        get() = this.type == "turbolinks"

}
