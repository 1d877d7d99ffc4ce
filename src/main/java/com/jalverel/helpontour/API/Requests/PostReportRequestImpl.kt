/*
 * Reports a post or a comment by POSTing to api/reports. Both paths share one service interface
 * and one body builder, and they differ only in the reportable type string. The response body is
 * ignored, and the completion learns only of success or failure.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import com.jalverel.helpontour.Extensions.toRequestBody
import com.jalverel.helpontour.Models.Message
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

class PostReportRequestImpl : PostReportRequest {
    private interface Service {
        @POST("api/reports")
        fun post(@Body body: RequestBody): Call<Message>
    }

    var networkService = NetworkService.instance

    /**
     * For id 12 and type "Post", this yields {"report": {"reportable_id": 12, "reportable_type":
     * "Post"}}.
     */
    private fun formatParams(reportableId: Int, reportableType: String) : Map<String, Any> {
        return mapOf("report" to mapOf("reportable_id" to reportableId, "reportable_type" to reportableType))
    }

    override fun reportPost(postId: Int, completion: PostReportRequest.Completion) {
        val service = networkService.buildServiceProvider().create(Service::class.java)
        val call = service.post(formatParams(postId, "Post").toRequestBody())
        execute(call, onSuccess = { completion.success() }, onFailure = { completion.failure(it) })
    }

    override fun reportComment(commentId: Int, completion: PostReportRequest.Completion) {
        val service = networkService.buildServiceProvider().create(Service::class.java)
        // Comments are reported with the reportable type "Message", not "Comment".
        val call = service.post(formatParams(commentId, "Message").toRequestBody())
        execute(call, onSuccess = { completion.success() }, onFailure = { completion.failure(it) })
}
}
