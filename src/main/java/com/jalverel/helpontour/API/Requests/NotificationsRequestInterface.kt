/*
 * Contract to load a user's notifications by user id. Results come as a nullable Array, not a
 * List.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.Models.Notification

interface NotificationsRequestInterface {
    fun execute(userId: Int, completion: Completion)

    interface Completion {
        fun success(result: Array<Notification>?)
        fun failure(error: ApiError)
    }
}
