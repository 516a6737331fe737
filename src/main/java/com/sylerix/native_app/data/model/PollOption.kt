/*
 * Models one poll choice with its vote count and whether the user voted.
 */
package com.sylerix.native_app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent JSON keys still decode; user_voted maps to userVoted.
 */
@Serializable
data class PollOption(
    val id: Int = 0,
    val text: String = "",
    val votes: Int = 0,
    @SerialName("user_voted")
    val userVoted: Boolean = false,
)
