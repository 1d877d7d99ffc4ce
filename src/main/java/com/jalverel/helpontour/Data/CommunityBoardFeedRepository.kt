/*
 * Holds the community board posts in memory as a replaceable list that starts empty.
 */
package com.jalverel.helpontour.Data

import com.jalverel.helpontour.Models.Post

class CommunityBoardFeedRepository: PostsRepository {
    override var posts: List<Post> = listOf()
}
