/*
 * Creates a community post as a multipart form POST to api/posts, optionally with one JPEG image.
 * execute builds the Retrofit service first. When an image is given, it waits for the image bytes
 * through imageData; otherwise it sends at once. sendRequest assembles the form parts and forwards
 * the outcome to the completion, which receives no payload on success.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import com.jalverel.helpontour.Misc.MultipartRequestImage
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

class CreatePostRequestImpl : CreatePostRequest {
    var networkService: NetworkService = NetworkService.instance

    override fun execute(text: String, image: MultipartRequestImage?, completion: CreatePostRequest.Completion) {
        val service = networkService.buildServiceProvider().create(Service::class.java)

        if (image != null) {
            // The request is sent from inside the imageData callback, so nothing goes out until
            // that callback runs with the bytes.
            image.imageData { sendRequest(text, service, completion, it) }
        } else {
            sendRequest(text, service, completion, null)
        }
    }

    /**
     * Always sets post[feed_type] to community and post[comment] to the text, even when the text
     * is empty.
     */
    private fun sendRequest(text: String, service: Service, completion: CreatePostRequest.Completion, image: ByteArray?) {
        val multipartBuilder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("post[feed_type]", "community")
            .addFormDataPart("post[comment]", text)

        // A null image adds no file part, so a text-only post carries exactly two form fields.
        if (image != null) {
            multipartBuilder.addPart(
                MultipartBody.Part.createFormData(
                    "post[media_attributes][0][image]", "image",
                    RequestBody.create(MediaType.parse("image/jpeg"), image)
                )
            )
        }

        val multipartBody = multipartBuilder.build()

        execute(service.execute(multipartBody),
                { completion.success() },
                { completion.failure(it) })
    }

    interface Service {
        @POST("api/posts")
        fun execute(@Body body : MultipartBody) : Call<ResponseBody>
    }
}
