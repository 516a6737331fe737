/*
 * Holds one feed post decoded from JSON by kotlinx.serialization, mapping snake_case keys to
 * Kotlin properties, with an optional embedded Profile and poll options. Every property has a
 * default, so keys missing from the input decode as zero, empty, false or null.
 */
package com.sylerix.native_app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * The type property reads from either the type or post_type key. userHasLiked is the only var, so
 * it can change in place while other fields need copy().
 */
@Serializable
data class Post(
    val id: Int = 0,
    @SerialName("user_id") val userId: String = "",
    val content: String = "",
    @JsonNames("post_type") val type: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("post_title") val postTitle: String? = null,
    @SerialName("post_description") val postDescription: String? = null,
    @SerialName("is_case_study") val isCaseStudy: Boolean = false,
    // Also accepts the plural key as an alias when decoding
    @JsonNames("likes_count") @SerialName("like_count") val likeCount: Int = 0,
    @JsonNames("comments_count") @SerialName("comment_count") val commentCount: Int = 0,
    @SerialName("share_count") val shareCount: Int = 0,
    @SerialName("created_at") val createdAt: String = "",
    val profiles: Profile? = null,
    @SerialName("user_has_liked") var userHasLiked: Boolean = false,
    @SerialName("poll_question") val pollQuestion: String? = null,
    @SerialName("poll_options") val pollOptions: List<PollOption>? = null,
)
