/*
 * Loads the feed category list from api/posts_sections and hands it, or the error, to the
 * completion.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.execute
import com.jalverel.helpontour.Models.FeedCategory
import retrofit2.Call
import retrofit2.http.GET

class FeedCategoriesRequestImpl(private val networkService: NetworkService = NetworkService.instance) : FeedCategoryRequest {
    interface FeedCategoriesService {
        @GET("api/posts_sections")
        fun retrieve(): Call<List<FeedCategory>>
    }

    override fun loadFeedCategories(completion: FeedCategoryRequest.Completion) {
        val service = networkService.buildServiceProvider().create(FeedCategoriesService::class.java)
        val call = service.retrieve()
        // A null response body is turned into an empty list, so success never receives null.
        execute(call, { completion.success(it ?: emptyList()) }, completion::failure)
    }
}
