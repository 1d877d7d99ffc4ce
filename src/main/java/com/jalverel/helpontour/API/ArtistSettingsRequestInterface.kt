/*
 * Declares a request that reports a possibly null ArtistSettings or an ApiError, and a Retrofit
 * service that GETs api/artist_settings into ArtistSettings.
 */
package com.jalverel.helpontour.API

import com.jalverel.helpontour.Models.ArtistSettings
import retrofit2.Call
import retrofit2.http.GET

interface ArtistSettingsRequestInterface {
  fun execute(completion: Completion)

  interface Completion {
    fun onSuccess(settings: ArtistSettings?)
    fun onError(error: ApiError)
  }
}

interface ArtistSettingsRequestService {
  @GET("api/artist_settings")
  fun execute(): Call<ArtistSettings>
}
