/*
 * Loads the app configuration by building a Retrofit service from the injected NetworkService. It
 * hands the call to the shared execute helper, which sends the parsed result or the ApiError on to
 * the caller's completion.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import com.jalverel.helpontour.Models.app_confguration.AppConfiguration
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

class AppConfigurationRequestImpl(private val networkService: NetworkService) : AppConfigurationRequest {

    override fun execute(url: String, completion: AppConfigurationRequest.Completion) {
        execute(networkService.buildServiceProvider().create(Service::class.java).retreive(url),
                onSuccess = { completion.success(it) },
                onFailure = { completion.failure(it) })
    }

    private interface Service {

        /**
         * A bare GET with a Url parameter makes Retrofit resolve the passed string against the
         * base URL, so an absolute URL replaces the base entirely.
         */
        @GET
        fun retreive(@Url url: String) : Call<AppConfiguration>
    }
}
