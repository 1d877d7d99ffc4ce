package com.jalverel.helpontour.API

import com.jalverel.helpontour.Extensions.getApiError
import com.jalverel.helpontour.Extensions.getSolidusApiError
import okhttp3.Headers
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Enqueues the call; NetworkService's Retrofit calls back on the main looper. A 2xx gives its body (null for 204),
 * any other status the matching ApiError, a transport failure ApiUnknownError.
 */
fun <T> executeWithHeaders(call: Call<T>, onSuccess: (T?, Headers) -> Unit, onFailure: (ApiError) -> Unit) =
  enqueue(call, onSuccess, onFailure) { it.getApiError() }

fun <T> execute(call: Call<T>, onSuccess: (T?) -> Unit, onFailure: (ApiError) -> Unit) =
  enqueue(call, { body, _ -> onSuccess(body) }, onFailure) { it.getApiError() }

@JvmName("executeCall")
fun <T> Call<T>.execute(onSuccess: (T?) -> Unit, onFailure: (ApiError) -> Unit) = execute(this, onSuccess, onFailure)

/**
 * Solidus store calls read a 422 body as a dictionary of field errors.
 */
fun <T> executeSolidus(call: Call<T>, onSuccess: (T?) -> Unit, onFailure: (ApiError) -> Unit) =
  enqueue(call, { body, _ -> onSuccess(body) }, onFailure) { it.getSolidusApiError() }

private fun <T> enqueue(call: Call<T>, onSuccess: (T?, Headers) -> Unit, onFailure: (ApiError) -> Unit, error: (Response<T>) -> ApiError) {
  call.enqueue(object : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
      if (response.isSuccessful) onSuccess(response.body(), response.headers()) else onFailure(error(response))
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
      ApiRequestLogger.logError(t, call.request())
      onFailure(ApiUnknownError())
    }
  })
}
