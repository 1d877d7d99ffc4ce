/*
 * Records details of the latest response that passes through, namely the request hash, URL, body
 * text, headers and status code, in public fields that each later response overwrites, and returns
 * the response unchanged.
 */
package com.jalverel.helpontour.API.interceptors

import java.nio.charset.Charset

import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response

class LastRequestInfoInterceptor : Interceptor {

    var body: String? = null
    var url: String? = null
    var headers: Headers? = null
    var statusCode: Int? = null
    var requestHashCode: Int? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())

        requestHashCode = response.request().hashCode()
        url = response.request().url().toString()
        val source = response.body()?.source()
        // The whole body is buffered and a clone is read, which leaves the original buffer
        // unconsumed so the caller can still read the body.
        source?.request(Long.MAX_VALUE)
        val buffer = source?.buffer
        try {
            body = buffer?.clone()?.readString(Charset.forName("UTF-8"))
        } catch (e: Throwable) {
            // an unreadable body leaves the previous value in place
        }
        headers = response.headers()
        statusCode = response.code()

        return response
    }

}
