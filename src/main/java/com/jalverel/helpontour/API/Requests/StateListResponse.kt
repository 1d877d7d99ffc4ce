package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.Models.State
import com.google.gson.annotations.SerializedName

class StateListResponse {
    /**
     * Stays null when the JSON has no "states" key.
     */
    @SerializedName("states")
    var states: List<State>? = null
}
