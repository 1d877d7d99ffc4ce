/*
 * Fetches artist settings through a Retrofit service built by the shared NetworkService. The
 * result goes to the completion's onSuccess, and any failure goes to its onError.
 */
package com.jalverel.helpontour.API

class ArtistSettingsRequest : ArtistSettingsRequestInterface {

  var networkService: NetworkService = NetworkService.instance

  override fun execute(completion: ArtistSettingsRequestInterface.Completion) {
    networkService.buildServiceProvider()
      .create(ArtistSettingsRequestService::class.java)
      .execute()
      .execute(
        { completion.onSuccess(it) },
        { completion.onError(it) }
      )
  }
}
