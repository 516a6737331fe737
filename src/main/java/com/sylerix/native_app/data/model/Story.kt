/*
 * A story row whose string id createStory generates as a random UUID; profiles carries the author
 * when the select embeds it.
 */
package com.sylerix.native_app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Story(
    val id: String = "",
    @SerialName("user_id") val userId: String = "",
    @SerialName("image_url") val imageUrl: String? = null,
    val content: String? = null,
    val category: String? = null,
    @SerialName("created_at") val createdAt: String = "",
    val profiles: Profile? = null,
)
