/*
 * A locum listing as decoded from the locums table; only id, title and createdAt are non-null, and
 * absent keys fall back to the defaults.
 */
package com.sylerix.native_app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Locum(
    val id: Int = 0,
    val title: String = "",
    val hospital: String? = null,
    val city: String? = null,
    val specialty: String? = null,
    val rate: String? = null,
    @SerialName("start_date") val startDate: String? = null,
    @SerialName("end_date") val endDate: String? = null,
    val description: String? = null,
    @SerialName("created_at") val createdAt: String = "",
)
