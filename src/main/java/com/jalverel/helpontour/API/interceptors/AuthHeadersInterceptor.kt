/*
 * Adds an authorization header built from the stored token to each outgoing request, unless no
 * token is stored or the request already names an Authorization header, then forwards the request
 * down the chain.
 */
package com.jalverel.helpontour.API.interceptors

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.Data.CredentialsStore

import okhttp3.Interceptor
import okhttp3.Response

class AuthHeadersInterceptor(private val credentialsStore: CredentialsStore) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()

        credentialsStore.token?.let {
            // The builder is built once only to inspect the existing headers, so an explicit
            // Authorization on a request takes precedence over the stored token.
            val originalRequest = builder.build()

            if (!originalRequest.headers().names().contains("Authorization")) {
                val authorization = NetworkService.buildAuthorizationHeader(it)
                builder.header(authorization.first, authorization.second)
            }
        }

        return chain.proceed(builder.build())
    }

}
