/*
 * Reports a failed request to Crashlytics and Sentry. Details from the shared
 * LastRequestInfoInterceptor (headers, URL, status and body) are added only when it recorded this
 * same request. The user id is always added. The lines go to Crashlytics one at a time and are
 * joined into one Sentry message that also carries the throwable.
 */
package com.jalverel.helpontour.API

import com.jalverel.helpontour.App
import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.protocol.Message

import okhttp3.Request

class ApiRequestLogger {
  companion object {
    fun logError(error: Throwable, request: Request) {
      val lastRequestInfoInterceptor = NetworkService.lastRequestInfoInterceptor
      val info = mutableListOf<String>()
      // The URLs are compared as plain strings, so a request the interceptor did not record adds
      // only the user id.
      if (request.url().toString() == lastRequestInfoInterceptor.url) {
        // Set-Cookie values are left out of the logged headers
        val headers = lastRequestInfoInterceptor.headers?.toMultimap()?.mapValuesTo(mutableMapOf()) { it.value }
            ?.filter { !it.key.equals("Set-Cookie", ignoreCase = true) }
          ?: mutableMapOf()
        FirebaseCrashlytics.getInstance().log("$headers")
        FirebaseCrashlytics.getInstance().log("url: ${request.url()}")
        FirebaseCrashlytics.getInstance().log("status code: ${lastRequestInfoInterceptor.statusCode ?: "null"})")
        FirebaseCrashlytics.getInstance().log("body: ${lastRequestInfoInterceptor.body ?: ""}")

        info.add("$headers")
        info.add("url: ${request.url()}")
        info.add("status code: ${lastRequestInfoInterceptor.statusCode ?: "null"})")
        info.add("body: ${lastRequestInfoInterceptor.body ?: ""}")
      }
      // Crashlytics attaches logged lines to the next recorded exception, so the logging must come
      // before recordException.
      FirebaseCrashlytics.getInstance().log("user-id: ${App.userRepository.user?.id ?: "null"}")
      FirebaseCrashlytics.getInstance().recordException(error)

      info.add("user-id: ${App.userRepository.user?.id?.toString() ?: "null"}")

      val sentryEvent = SentryEvent()
      val msg = Message()
      // The collected lines are joined with newlines, giving one Sentry message that holds the
      // headers, URL, status, body and user id.
      msg.message = info.joinToString("\n")
      sentryEvent.message = msg
      sentryEvent.throwable = error
      sentryEvent.level = SentryLevel.INFO
      Sentry.captureEvent(sentryEvent)
    }
  }
}
