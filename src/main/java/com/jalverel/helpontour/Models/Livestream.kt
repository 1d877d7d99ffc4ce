/*
 * Gson model of a livestream; every field but id is nullable, so the two Boolean flags have three
 * states: true, false or absent.
 */
package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName
import java.util.Date

class Livestream(@SerializedName("id") val id: Int) {

    @SerializedName("title")
    var title: String? = null

    @SerializedName("live_status_title")
    var liveStatusTitle: String? = null

    @SerializedName("playback_url")
    var playbackUrl: String? = null

    /**
     * The chat is embedded, so its messages and usernames URLs arrive together with the stream.
     */
    @SerializedName("chat")
    var chat: Chat? = null

    @SerializedName("ongoing")
    var isOngoing: Boolean? = null

    @SerializedName("only_for_subscribers")
    var onlyForSubscribers: Boolean? = null

    @SerializedName("finished_at")
    var finishedAt: Date? = null
}
