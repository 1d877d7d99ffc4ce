/*
 * Retries a request while the server answers 429, making up to five extra attempts (six requests
 * in total) and sleeping on the calling thread between them with jittered exponential backoff. A
 * response whose X-237-DISABLE-AUTO-RETRY header is "true" stops the retries.
 */
package com.jalverel.helpontour.API.interceptors

import android.util.Log

import java.io.IOException

import kotlin.math.pow

import okhttp3.Interceptor
import okhttp3.Response

class RetryRequestInterceptor : Interceptor {

    companion object {
        const val maximumAttempts = 5
        val cap = 10.0
        val base = 1.0
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)

        var attemptsCount = 0

        while (!response.isSuccessful &&
                response.code() == 429 &&
                response.header("X-237-DISABLE-AUTO-RETRY") != "true" &&
                attemptsCount < maximumAttempts) {
            attemptsCount++

            val interval = calculateSleepInterval(attemptsCount)
            Log.d(javaClass.name, "Retry request: $request; interval: $interval milliseconds")
            // Thread.sleep blocks whichever thread is running this call for the whole interval.
            Thread.sleep(interval)

            // The previous response is closed before proceeding again, so its body and connection
            // are released.
            response.close()
            response = chain.proceed(request)
        }

        return response
    }

    // exponential backoff capped at `cap` seconds, with random jitter, in milliseconds
    private fun calculateSleepInterval(attempt: Int): Long {
        // Attempt 1 gives min(10, 2) / 2 = 1 second, so the wait is 1000 to 2000 ms; attempt 3
        // gives 4, so 4000 to 8000 ms; from attempt 4 the cap applies, giving 5 and 5000 to 10000
        // ms.
        val minimumSeconds = Math.min(cap, base * 2.0.pow(attempt)) / 2.0
        return ((minimumSeconds + Math.random() * minimumSeconds) * 1000).toLong()
    }

}
