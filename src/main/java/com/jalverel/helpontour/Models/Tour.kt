/*
 * Tour payload that pairs a list of events with titled sections.
 */
package com.jalverel.helpontour.Models

import com.google.gson.annotations.SerializedName

class Tour {

    @SerializedName("events")
    var events: List<Event>? = null

    @SerializedName("tour_sections")
    var tourSections: List<TourSection>? = null
}
