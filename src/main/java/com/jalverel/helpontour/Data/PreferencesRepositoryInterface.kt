/*
 * Contract for stored app settings: credentials, tokens, the user, cart order and app
 * configuration as nullable strings, plus two non-null flags.
 */
package com.jalverel.helpontour.Data

interface PreferencesRepositoryInterface {
    var email: String?
    var password: String?
    var token: String?
    var refreshToken: String?
    var user: String?
    var deniedPermissionRationaleRequest: Boolean
    var cartOrder: String?
    var welcomePagePassed: Boolean
    var appConfiguration: String?
    var currentArtistConfigUrl: String?
}
