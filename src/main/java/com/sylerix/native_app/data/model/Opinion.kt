/*
 * An opinion row with its vote and comment counters; references decode from a JSON array, and
 * userVote is a per-viewer value that RoundsRepository.fetchOpinion fills from opinion_votes.
 */
package com.sylerix.native_app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Opinion(
    val id: Int = 0,
    @SerialName("user_id") val userId: String = "",
    val title: String = "",
    val content: String = "",
    @SerialName("specialty_tag") val specialtyTag: String? = null,
    val references: List<Reference> = emptyList(),
    val upvotes: Int = 0,
    val downvotes: Int = 0,
    @SerialName("comment_count") val commentCount: Int = 0,
    @SerialName("created_at") val createdAt: String = "",
    val profiles: Profile? = null,
    @SerialName("user_vote") var userVote: Int? = null,
)
