package com.jalverel.helpontour.Models

/**
 * Deep link to the tour, carrying only optional tracking info.
 */
class TourDeepLink(override val trackingInfo: String? = null) : DeepLink(trackingInfo)
