/*
 * Builds the Retrofit instance that the API request classes use. An OkHttp client gets a disk
 * cache, logging, Sentry, last-request capture, app-info headers, optional auth headers and retry,
 * plus a TokenRefresher authenticator when both a credentials store and an unauthorized handler
 * are supplied. The first buildServiceProvider call creates the Retrofit instance and caches it,
 * and later calls return the cached one. The companion holds the shared instance, the
 * request-capture interceptor read by ApiRequestLogger, and header helpers.
 */
package com.jalverel.helpontour.API

import android.os.Handler
import android.os.Looper
import com.jalverel.helpontour.API.interceptors.AuthHeadersInterceptor
import com.jalverel.helpontour.API.interceptors.HeadersInterceptor
import com.jalverel.helpontour.API.interceptors.LastRequestInfoInterceptor
import com.jalverel.helpontour.API.interceptors.RetryRequestInterceptor
import com.jalverel.helpontour.App
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Data.CredentialsStore

import io.sentry.android.okhttp.SentryOkHttpInterceptor

import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class NetworkService(
  baseUrl: String,
  private val credentialsStore: CredentialsStore?,
  private val unauthorizedErrorHandler: UnauthorizedErrorHandler?,
) {
  private var retrofitInstance: Retrofit? = null
  private var baseUrl: String = baseUrl

  init {
    if (!baseUrl.endsWith("/")) this.baseUrl += "/"
  }

  fun buildServiceProvider(): Retrofit {
    if (retrofitInstance == null) {

      // The cache holds up to 10L * 1024 * 1024 = 10,485,760 bytes (10 MiB) in the app cache
      // directory. The logging interceptor is set to NONE, so it logs nothing. Interceptors run in
      // the order they are added.
      val client = OkHttpClient().newBuilder()
        .cache(Cache(App.context.cacheDir, 10L * 1024 * 1024))
        .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })
        .addInterceptor(SentryOkHttpInterceptor())
        .addInterceptor(lastRequestInfoInterceptor)
        .addInterceptor(HeadersInterceptor(appInfoHeaderValue))
        .let {
          // Auth headers are added only when a credentials store exists. The retry interceptor
          // that follows is added in either case.
          if (credentialsStore != null) {
            it.addInterceptor(AuthHeadersInterceptor(credentialsStore))
          }
          else {
            it
          }
        }
        .addInterceptor(RetryRequestInterceptor())
        .let {
          // OkHttp asks the authenticator for a new request after a 401 response. The
          // TokenRefresher is installed only when both the store and the handler are present.
          if(credentialsStore != null && unauthorizedErrorHandler != null) {
            it.authenticator(
              TokenRefresher(
                credentialsStore = credentialsStore,
                baseUrl = baseUrl,
                unauthorizedErrorHandler = unauthorizedErrorHandler
              )
            )
          }
          else {
            it
          }
        }
        .build()

      return Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        // Results reach the main looper also where Retrofit does not see Android (as under Robolectric)
        .callbackExecutor(Handler(Looper.getMainLooper())::post)
        .build()
        .also {
          retrofitInstance = it
        }
    }
    return retrofitInstance!!
  }

  companion object {

    /**
     * The shared instance passes no unauthorized handler, so its client never gets a
     * TokenRefresher. It falls back to the fixed base URL when no ArtistConfig is shared.
     */
    val instance by lazy {
      NetworkService(ArtistConfig.sharedOrNull?.getHPortUrl() ?: "https://backend.example", App.credentialsStore, null)
    }

    /**
     * Every NetworkService client adds this same object, so ApiRequestLogger reads what any of
     * them last wrote.
     */
    val lastRequestInfoInterceptor = LastRequestInfoInterceptor()

    /**
     * For example, token "abc" gives the pair "Authorization" to "Bearer abc".
     */
    fun buildAuthorizationHeader(token: String): Pair<String, String> = "Authorization" to "Bearer $token"

    /**
     * This is computed once, when the companion is initialized, which requires App.context to be
     * ready. A typical value is
     * id:com.jalverel.helpontour/platform:android/version:1.2.0/build:42.
     */
    val appInfoHeaderValue =
      App.context.let { context ->
        val packageName = context.packageName
        val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
        val versionName = packageInfo.versionName
        // API 28 and later provide the long version code directly. Older devices widen the int
        // versionCode instead.
        val versionCode =
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong()

        "id:$packageName/platform:android/version:$versionName/build:$versionCode"
      }
  }
}
