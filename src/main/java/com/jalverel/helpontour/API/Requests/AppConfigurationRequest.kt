/*
 * Declares a callback contract that loads the app configuration from a given URL and reports
 * either an ApiError or a nullable configuration.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.Models.app_confguration.AppConfiguration

interface AppConfigurationRequest {

    fun execute(url: String, completion: Completion)

    interface Completion {

        fun failure(error: ApiError)
        fun success(appConfiguration: AppConfiguration?)
    }

}
