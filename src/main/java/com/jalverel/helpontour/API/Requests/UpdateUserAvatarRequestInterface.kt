/*
 * Contract to upload a user's avatar. It reuses UpdateUserRequestInterface.Completion, so success
 * returns the nullable User.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.Misc.MultipartRequestImage

interface UpdateUserAvatarRequestInterface {
    fun execute(userId: Int, avatar: MultipartRequestImage, completion: UpdateUserRequestInterface.Completion)
}
