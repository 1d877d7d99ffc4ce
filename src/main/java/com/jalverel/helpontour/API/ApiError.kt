package com.jalverel.helpontour.API

/**
 * An error of an API request, with the text shown to the user.
 */
interface ApiError {
  val description: String?
}
