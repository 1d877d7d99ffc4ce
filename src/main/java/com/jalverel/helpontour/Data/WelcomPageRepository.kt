/*
 * Passes the welcome page flag straight through to preferences, where it reads false until set.
 */
package com.jalverel.helpontour.Data

class WelcomPageRepository(private val preferencesRepository: PreferencesRepositoryInterface) {

    var welcomePagePassed: Boolean
        get() = preferencesRepository.welcomePagePassed
        set(value) {
            preferencesRepository.welcomePagePassed = value
        }

}
