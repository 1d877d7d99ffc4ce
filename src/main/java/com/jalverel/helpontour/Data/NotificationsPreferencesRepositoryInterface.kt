/*
 * Contract for stored notification state, with notifications, read ids and a look-up date all held
 * as nullable strings.
 */
package com.jalverel.helpontour.Data

interface NotificationsPreferencesRepositoryInterface {
    var notifications: String?
    var readNotificationIds: String?
    var notificationsDateSinceLookForUnreadNotifications: String?
}
