/*
 * An empty parameters class holding no data or behaviour.
 */
package com.jalverel.helpontour.Models.app_confguration

class NotificationsItemParams
