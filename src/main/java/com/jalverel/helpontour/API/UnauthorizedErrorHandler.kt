package com.jalverel.helpontour.API

/**
 * Told when a 401 cannot be cured by refreshing the access token.
 */
interface UnauthorizedErrorHandler {
  fun handleUnauthorizedError()
}
