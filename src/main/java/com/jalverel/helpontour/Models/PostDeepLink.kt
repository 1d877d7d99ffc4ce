/*
 * Deep link that points to one post by id, with optional tracking info.
 */
package com.jalverel.helpontour.Models

class PostDeepLink (val postId: Int, override val trackingInfo: String? = null) : DeepLink(trackingInfo)
