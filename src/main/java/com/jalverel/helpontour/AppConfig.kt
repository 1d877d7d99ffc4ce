/*
 * Holds one lazily created shared instance whose URL properties read AppConfiguration.shared on
 * every access, so they reflect its current values, and carries a settable correlation id.
 */
package com.jalverel.helpontour

import com.jalverel.helpontour.Models.app_confguration.AppConfiguration

class AppConfig {
    var corellationId: String? = null

    val apiBaseUrl : String
        get() = AppConfiguration.shared.baseUrl

    val joinUrl : String
        get() = AppConfiguration.shared.joinUrl

    val shopUrl : String
        get() = AppConfiguration.shared.shopUrl

    val resetPasswordUrl : String
        get() = AppConfiguration.shared.resetPasswordUrl

    companion object {
        val shared: AppConfig by lazy {
            AppConfig()
        }
    }
}
