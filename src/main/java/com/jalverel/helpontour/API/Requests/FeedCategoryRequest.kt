/*
 * Contract to load feed categories. success takes a non-null list, which PostsNetworkService
 * satisfies by passing its preset list only after a null check.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.Models.FeedCategory

interface FeedCategoryRequest {
    fun loadFeedCategories(completion: Completion)

    interface Completion {
        fun success(categories: List<FeedCategory>)
        fun failure(error: ApiError)
    }
}
