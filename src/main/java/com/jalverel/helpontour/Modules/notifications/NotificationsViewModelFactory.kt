/*
 * Builds a NotificationsViewModel around the given manager, whatever model class is requested.
 */
package com.jalverel.helpontour.Modules.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class NotificationsViewModelFactory(private val manager: NotificationsManager): ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return NotificationsViewModel(manager) as T
    }
}
