/*
 * Error whose description comes straight from a DetailedErrorMessage and may be null.
 */
package com.jalverel.helpontour.API

import com.jalverel.helpontour.Models.DetailedErrorMessage

class ApiDetailedError(val errorMessage: DetailedErrorMessage) : ApiError {
  override val description: String?
    get() = errorMessage.errorDescription
}
