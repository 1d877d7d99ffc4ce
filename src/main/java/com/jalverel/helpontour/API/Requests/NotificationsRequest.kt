/*
 * Loads the notifications for one user from api/users/{id}/notifications, with the user id put
 * into the path. The array or the error is passed to the completion.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import com.jalverel.helpontour.Models.Notification
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

class NotificationsRequest : NotificationsRequestInterface {
    var networkService = NetworkService.instance

    interface NotificationsService {
        @GET("api/users/{id}/notifications")
        fun retreive(@Path("id") id: Int) : Call<Array<Notification>>
    }

    /**
     * A new Retrofit service is built from networkService on every call, so a replacement assigned
     * to that field takes effect on the next request.
     */
    override fun execute(userId: Int, completion: NotificationsRequestInterface.Completion) {
        val service = networkService.buildServiceProvider().create(NotificationsService::class.java)
        val call = service.retreive(userId)
        execute(call, onSuccess = { completion.success(it) }, onFailure = { completion.failure(it) })
    }
}
