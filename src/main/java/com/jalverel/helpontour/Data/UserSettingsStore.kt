/*
 * Passes the denied-permission-rationale flag straight through to preferences, where it reads
 * false until written.
 */
package com.jalverel.helpontour.Data

class UserSettingsStore(private val preferencesRepository: PreferencesRepositoryInterface) {

    var deniedPermissionRationaleRequest: Boolean
        get() = preferencesRepository.deniedPermissionRationaleRequest
        set(value) {
            preferencesRepository.deniedPermissionRationaleRequest = value
        }

}
