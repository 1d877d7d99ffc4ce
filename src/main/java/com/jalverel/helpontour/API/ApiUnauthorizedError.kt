/*
 * Error whose description is always the localized unauthorized string from app resources.
 */
package com.jalverel.helpontour.API

import com.jalverel.helpontour.App
import com.jalverel.helpontour.R

class ApiUnauthorizedError : ApiError {
  override val description: String
    get() = App.context.getString(R.string.api_unauthorized_error)
}
