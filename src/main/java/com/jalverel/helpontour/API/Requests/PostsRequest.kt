/*
 * Loads a page of posts from a given URL. The completion receives the posts plus the next-page and
 * likes links, both parsed from the response's Link header.
 */
package com.jalverel.helpontour.API.Requests

import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.executeWithHeaders
import com.jalverel.helpontour.Misc.LinkHeaderParser
import com.jalverel.helpontour.Models.Post
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

class PostsRequest : PostsRequestInterface {
    var networkService = NetworkService.instance

    interface PostsService {
        @GET
        fun retrieve(
            @Url url: String
        ): Call<Array<Post>>
    }

    override fun loadPosts(url: String, completion: PostsRequestInterface.Completion) {
        val service = networkService.buildServiceProvider().create(PostsService::class.java)
        // A leading slash is stripped so Retrofit resolves the path against the base URL instead
        // of the host root. For example, "/api/posts" is requested as "api/posts".
        val call = service.retrieve(url.removePrefix("/"))
        executeWithHeaders(call, onSuccess = { posts, headers ->
            val linkHeader = LinkHeaderParser(headers.values("Link").firstOrNull())
            completion.success(posts, linkHeader.getNext(), linkHeader.getLikes())
        }, onFailure = { completion.failure(it) })
    }
}
