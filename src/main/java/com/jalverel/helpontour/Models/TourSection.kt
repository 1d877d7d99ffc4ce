package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName

/**
 * `title` has no annotation, so Gson reads it from the JSON key `title`.
 */
data class TourSection(@SerializedName("events_url") var eventsUrl: String, var title: String)
