/*
 * Holds one comment on an opinion, decoded from JSON with kotlinx.serialization.
 */
package com.sylerix.native_app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Snake_case JSON keys map through SerialName, defaults let decoding skip absent keys, and only
 * userVote is mutable.
 */
@Serializable
data class OpinionComment(
    val id: Int = 0,
    @SerialName("opinion_id") val opinionId: Int = 0,
    @SerialName("user_id") val userId: String = "",
    val content: String = "",
    val upvotes: Int = 0,
    val downvotes: Int = 0,
    @SerialName("created_at") val createdAt: String = "",
    val profiles: Profile? = null,
    @SerialName("user_vote") var userVote: Int? = null
)
