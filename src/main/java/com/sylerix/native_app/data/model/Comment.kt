/*
 * A post comment as read from the comments table; profiles carries the author when the select
 * embeds the profiles relation.
 */
package com.sylerix.native_app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Comment(
    val id: Int = 0,
    @SerialName("post_id") val postId: Int = 0,
    @SerialName("user_id") val userId: String = "",
    val content: String = "",
    @SerialName("created_at") val createdAt: String = "",
    val profiles: Profile? = null,
)
