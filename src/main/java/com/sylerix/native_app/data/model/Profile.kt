/*
 * A user profile row whose id is the auth user's id string; every other field is nullable, and
 * signUpWithProfession inserts one built from the sign-up fields.
 */
package com.sylerix.native_app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Profile(
    val id: String = "",
    @SerialName("full_name") val fullName: String? = null,
    @SerialName("avatar_url") val avatarUrl: String? = null,
    val specialty: String? = null,
    val designation: String? = null,
    val hospital: String? = null,
    val city: String? = null,
    val bio: String? = null,
    val profession: String? = null,
    @SerialName("registration_number") val registrationNumber: String? = null,
    val email: String? = null,
)
