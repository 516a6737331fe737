/*
 * A notification row for one user; isRead defaults to false when the key is absent, and body may
 * be null.
 */
package com.sylerix.native_app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Notification(
    val id: Int = 0,
    @SerialName("user_id") val userId: String = "",
    val title: String = "",
    val body: String? = null,
    @SerialName("is_read") val isRead: Boolean = false,
    @SerialName("created_at") val createdAt: String = "",
)
