/*
 * Holds shared AR string constants, such as the app configuration key.
 */
package com.jalverel.helpontour.Modules.ar

class ARConstants {
    companion object {
        val APP_CONFIGURATION_KEY = "app_configuration"
    }
}
