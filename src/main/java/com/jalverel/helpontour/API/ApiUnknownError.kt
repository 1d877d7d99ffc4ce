/*
 * Error whose description is the localized unknown-error template filled with the support email
 * from the shared ArtistConfig, or with an empty string when no config is shared.
 */
package com.jalverel.helpontour.API

import com.jalverel.helpontour.App
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.R

class ApiUnknownError : ApiError {

  companion object {
    /**
     * Lives on the companion so ApiClientError can reuse it without an instance; it is rebuilt on
     * each read.
     */
    val errorMessage: String
      get() {
        return String.format(
          App.context.getString(R.string.api_unknown_error),
          ArtistConfig.sharedOrNull?.supportEmail.orEmpty()
        )
      }
  }

  override val description: String?
    get() = errorMessage
}
