/*
 * Describes a story category by string id, label, icon, a list of gradient colors and description
 * text.
 */
package com.sylerix.native_app.ui.screens.feed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class StoryCategory(
    val id: String,
    val label: String,
    val icon: ImageVector,
    val gradient: List<Color>,
    val description: String
)
