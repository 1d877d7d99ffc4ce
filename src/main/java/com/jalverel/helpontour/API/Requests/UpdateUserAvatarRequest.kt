/*
 * Uploads a user's avatar as one multipart form part through UserUpdateService.updateAvatar. The
 * request is built and sent only inside the imageData callback, so the completion fires only after
 * the image bytes have been delivered to it. It reports through the same Completion type as
 * UpdateUserRequest.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import com.jalverel.helpontour.Misc.MultipartRequestImage
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UpdateUserAvatarRequest: UpdateUserAvatarRequestInterface {
    var networkService: NetworkService = NetworkService.instance
    override fun execute(userId: Int, avatar: MultipartRequestImage, completion: UpdateUserRequestInterface.Completion) {

        val service = networkService.buildServiceProvider().create(UserUpdateService::class.java)
        avatar.imageData { data ->
            val photoPart = MultipartBody.Part.createFormData(
                "user[avatar]",
                "avatar",
                RequestBody.create(MediaType.parse("image/jpeg"), data)
            )
            execute(
                service.updateAvatar(userId, photoPart),
                { completion.success(it) },
                { completion.failure(it) }
            )
        }
    }
}
