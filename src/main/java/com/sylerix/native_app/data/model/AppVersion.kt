/*
 * Holds one app release's metadata as a kotlinx.serialization model, where every property has a
 * default so JSON lacking any key still decodes.
 */
package com.sylerix.native_app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppVersion(
        val version: String = "",
        @SerialName("buildNumber")
        val buildNumber: Int = 0,
        @SerialName("downloadUrl")
        val downloadUrl: String? = null,
        @SerialName("releaseNote")
        val releaseNote: String? = null,
        @SerialName("releaseNotes")
        val releaseNotes: List<String>? = null,
        @SerialName("isRequired")
        val isRequired: Boolean = false,
        @SerialName("forceUpdate")
        val forceUpdate: Boolean = false,
        @SerialName("fileSize")
        val fileSize: Long? = null,
        @SerialName("sha256")
        val sha256: String? = null,
        @SerialName("minSupportedBuildNumber")
        val minSupportedBuildNumber: Int = 0
)
