/*
 * Settings that depend on the build: hidden country ISO codes exist only for one application ID.
 */
package com.jalverel.helpontour.Misc

import com.jalverel.helpontour.BuildConfig

class AppSettings {

    val isoCodesOfHiddenCountries: Array<String> get() = when {
        isMarkTuan -> arrayOf("TW", "HK", "MO")
        else       -> emptyArray()
    }

    private val isMarkTuan: Boolean get() = BuildConfig.APPLICATION_ID == "com.jalverel.mark_tuan"
}
