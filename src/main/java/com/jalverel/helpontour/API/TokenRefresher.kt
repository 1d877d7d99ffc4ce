package com.jalverel.helpontour.API

import com.jalverel.helpontour.Data.CredentialsStore
import com.jalverel.helpontour.Extensions.toRequestBody
import com.jalverel.helpontour.Models.Tokens
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.Route
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * On a 401 the tokens are refreshed once and the request is repeated with the new access token.
 * When that is impossible the handler is told and the 401 reaches the caller.
 */
class TokenRefresher(
  private val credentialsStore: CredentialsStore,
  private val baseUrl: String,
  private val unauthorizedErrorHandler: UnauthorizedErrorHandler
) : Authenticator {

  private interface Service {
    @POST("api/sessions/refresh")
    fun refresh(@Body body: RequestBody): Call<Tokens>
  }

  override fun authenticate(route: Route?, response: Response): Request? {
    val refreshToken = credentialsStore.refreshToken
    // A request that already failed after a refresh is not refreshed again.
    if (refreshToken != null && response.priorResponse() == null) {
      val tokens = try {
        NetworkService(baseUrl, null, null).buildServiceProvider().create(Service::class.java)
          .refresh(mapOf("refresh_token" to refreshToken).toRequestBody()).execute().body()
      } catch (e: Exception) {
        null
      }
      if (tokens != null) {
        credentialsStore.setTokens(tokens.accessToken, tokens.refreshToken)
        val authorization = NetworkService.buildAuthorizationHeader(tokens.accessToken)
        return response.request().newBuilder().header(authorization.first, authorization.second).build()
      }
    }
    unauthorizedErrorHandler.handleUnauthorizedError()
    return null
  }
}
