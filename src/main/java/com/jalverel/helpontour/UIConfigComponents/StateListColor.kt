package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.Serializable

/**
 * All three keys are required; decoding fails if any state is missing.
 */
@Serializable
class StateListColor(val  normal: String, val highlighted: String, val disabled: String)
