/*
 * Notification-list style from JSON: badge color, state-list item background, and title, message
 * and date label styles.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class NotificationCenter(
    @SerialName("badge-color") val badgeColor: String,
    @SerialName("item-background-color") val itemBackgroundColor: StateListColor,
    @SerialName("title-label") val titleLabel: LabelParams,
    @SerialName("message-label") val messageLabel: LabelParams,
    @SerialName("date-label") val dateLabel: LabelParams
)
