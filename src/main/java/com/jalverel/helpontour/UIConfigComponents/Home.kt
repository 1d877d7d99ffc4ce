/*
 * Home screen settings decoded from hyphenated keys: logo visibility, a skip button, and the
 * sign-up and sign-in button texts.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class Home (
    @SerialName("logo-visible") val isLogoVisible: Boolean,
    @SerialName("skip-button") val skipButton: TextButton,
    @SerialName("signup-button-text") val signupButtonText: String,
    @SerialName("signin-button-text") val signinButtonText: String
)
