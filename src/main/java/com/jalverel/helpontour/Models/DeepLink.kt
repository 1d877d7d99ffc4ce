package com.jalverel.helpontour.Models

/**
 * Where a push notification leads. trackingInfo is logged with the opening.
 */
abstract class DeepLink(open val trackingInfo: String?)
