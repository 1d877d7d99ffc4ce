/*
 * Maps failed Retrofit responses to the app's ApiError types by status code, reading the error
 * body for a message where one applies and falling back to ApiUnknownError when no message is
 * found.
 */
package com.jalverel.helpontour.Extensions

import com.jalverel.helpontour.API.ApiClientError
import com.jalverel.helpontour.API.ApiDetailedError
import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.ApiServerError
import com.jalverel.helpontour.API.ApiServiceTemporaryUnavailableError
import com.jalverel.helpontour.API.ApiUnauthorizedError
import com.jalverel.helpontour.API.ApiUnknownError
import com.jalverel.helpontour.API.SolidusApiError
import com.jalverel.helpontour.dictFromJson
import retrofit2.Response

/**
 * Convert Retrofit error responses into API errors
 * @return The matching error or ApiUnknownError
 */
internal fun <T> Response<T>.getApiError(): ApiError {
    // Branches are tried in order, so 422 and 503 are caught before their wider ranges; e.g. 404
    // with a message becomes ApiClientError(message, 404), while 302 is unknown.
    return when (code()) {
        401 -> ApiUnauthorizedError()
        422 -> {
            val errorMessage = ApiErrorHelper.getDetailedErrorMessage(errorBody()?.bytes())
            errorMessage?.let {ApiDetailedError(it)}
                    ?: ApiUnknownError()
        }
        in 400..499 -> {
            val errorMessage = ApiErrorHelper.getErrorMessage(errorBody()?.bytes())
            errorMessage?.let {ApiClientError(it, this.code())}
                    ?: ApiUnknownError()
        }
        503 -> ApiServiceTemporaryUnavailableError()
        in 500..599 -> {
            val errorMessage = ApiErrorHelper.getErrorMessage(errorBody()?.bytes())
            errorMessage?.let {ApiServerError(it, this.code())}
                    ?: ApiUnknownError()
        }
        else -> ApiUnknownError()
    }
}

internal fun <T> Response<T>.getSolidusApiError(): ApiError {
    return when (code()) {
        // Only 422 is parsed here, as a JSON dictionary; a missing error body yields
        // ApiUnknownError, and other codes go through getApiError.
        422 -> {
            val errorResp = errorBody()?.bytes() ?: return ApiUnknownError()
            SolidusApiError(String(errorResp).dictFromJson())
        }
        else -> getApiError()
    }
}
