/*
 * Bundles how one feed type is displayed into a read-only value, compared by its field values.
 */
package com.sylerix.native_app.ui.screens.feed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class TypeConfig(
    val title: String,
    val icon: ImageVector,
    val color: Color,
    val bgColor: Color,
    val description: String
)
