/*
 * Contract to load a PublicUser from a link rather than an id; the user may arrive null.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.Models.PublicUser

interface PublicUserRequest {
    fun execute(link: String, completion: Completion)

    interface Completion {
        fun success(user: PublicUser?)
        fun failure(error: ApiError)
    }
}
