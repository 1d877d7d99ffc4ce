/*
 * Gson wrapper that maps the countries JSON field to a list, which stays null if the field is
 * absent.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.Models.Country
import com.google.gson.annotations.SerializedName

class CountryListResponse {
    @SerializedName("countries")
    var countries: List<Country>? = null
}
