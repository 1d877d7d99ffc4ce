/*
 * Stamps every request with the app-info header value given at construction and, when
 * AppConfig.shared holds a correlation id, a correlationId header, then forwards it.
 */
package com.jalverel.helpontour.API.interceptors

import com.jalverel.helpontour.AppConfig

import okhttp3.Interceptor
import okhttp3.Response

class HeadersInterceptor(private val appInfoHeaderValue: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()

        // header() replaces any existing value under this name rather than appending one.
        builder.header("x-237global-app", appInfoHeaderValue)

        AppConfig.shared.corellationId?.let {
            builder.header("correlationId", it)
        }

        return chain.proceed(builder.build())
    }

}
