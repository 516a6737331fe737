/*
 * Models a link with an optional display label.
 */
package com.sylerix.native_app.data.model

import kotlinx.serialization.Serializable

/**
 * An absent label decodes as null.
 */
@Serializable
data class Reference(
    val url: String = "",
    val label: String? = null,
)
