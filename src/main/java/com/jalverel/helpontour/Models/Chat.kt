package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable, so it can travel in fragment arguments.
 */
class Chat(
    @SerializedName("id") val id: Int,
    @SerializedName("messages_url") val messagesUrl: String,
    @SerializedName("usernames_url") val usernamesUrl: String?,
    @SerializedName("messages_count") val messagesCount: Int?
) : Serializable
