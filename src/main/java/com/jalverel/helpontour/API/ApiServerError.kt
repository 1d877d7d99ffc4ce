/*
 * Holds the same data as ApiClientError under its own type, so callers can tell server failures
 * apart.
 */
package com.jalverel.helpontour.API

import com.jalverel.helpontour.Models.ErrorMessage

class ApiServerError(errorMessage: ErrorMessage, statusCode: Int): ApiClientError(errorMessage, statusCode)
