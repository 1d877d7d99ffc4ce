/*
 * Display-ready texts and read state for one row; title may be null.
 */
package com.jalverel.helpontour.Modules.notifications

class NotificationUIModel(
    val title: String?,
    val text: String,
    val date: String,
    val isUnread: Boolean
)
