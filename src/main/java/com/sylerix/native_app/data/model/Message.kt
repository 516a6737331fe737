/*
 * One chat message row; sendMessage stores the current user's auth id as senderId, and
 * conversationId links the message to a Conversation.
 */
package com.sylerix.native_app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Message(
    val id: Int = 0,
    @SerialName("conversation_id") val conversationId: Int = 0,
    @SerialName("sender_id") val senderId: String = "",
    val content: String = "",
    @SerialName("created_at") val createdAt: String = "",
)
