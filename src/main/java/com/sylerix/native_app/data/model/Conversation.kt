/*
 * A two-person conversation row; otherUser is @Transient, so it is never read from or written to
 * JSON, and fetchConversations fills it in.
 */
package com.sylerix.native_app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class Conversation(
    val id: Int = 0,
    @SerialName("participant_1") val participant1: String = "",
    @SerialName("participant_2") val participant2: String = "",
    @SerialName("last_message") val lastMessage: String? = null,
    @SerialName("last_message_at") val lastMessageAt: String? = null,
    @Transient val otherUser: Profile? = null,
)
