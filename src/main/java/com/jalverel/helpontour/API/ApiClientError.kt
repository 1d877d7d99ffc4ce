/*
 * Holds a server ErrorMessage and its HTTP status; when the message has no description, the
 * generic unknown-error text is used instead.
 */
package com.jalverel.helpontour.API

import com.jalverel.helpontour.Models.ErrorMessage

open class ApiClientError (val errorMessage: ErrorMessage, val statusCode: Int): ApiError {
  override val description
    get() = errorMessage.errorDescription ?: ApiUnknownError.errorMessage
}
