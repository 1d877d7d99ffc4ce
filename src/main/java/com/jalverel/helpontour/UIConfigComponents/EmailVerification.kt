/*
 * Describes the email verification screen as serialized data: a background color string, two
 * labels and three text buttons, each read from a hyphenated key through @SerialName.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class EmailVerification(
    @SerialName("background-color") val backgroundColor: String,
    @SerialName("title-label") val titleLabel: LabelParams,
    @SerialName("message-label") val messageLabel: LabelParams,
    @SerialName("resend-code-button") val resendCodeButton: TextButton,
    @SerialName("change-email-button")val changeEmailButton: TextButton,
    @SerialName("skip-button")val skipButton: TextButton
)
