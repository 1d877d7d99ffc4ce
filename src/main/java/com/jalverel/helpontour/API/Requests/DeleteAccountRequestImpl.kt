/*
 * Deletes a user account with a DELETE to api/users/{id}. The response body is never read, so the
 * completion learns only whether the call succeeded or failed.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Path

class DeleteAccountRequestImpl: DeleteAccountRequest {
    var networkService: NetworkService = NetworkService.instance

    override fun execute(userId: Int, completion: DeleteAccountRequest.Completion) {
        execute(
                networkService.buildServiceProvider().create(Service::class.java).execute(userId),
                { completion.success() },
                { completion.failure(it) })
    }

    private interface Service {
        /**
         * The id argument fills the path segment, so userId 15 produces api/users/15.
         */
        @DELETE("api/users/{id}")
        fun execute(@Path("id") id: Int) : Call<ResponseBody>
    }
}
