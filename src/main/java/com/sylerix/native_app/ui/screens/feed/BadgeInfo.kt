package com.sylerix.native_app.ui.screens.feed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * File-private, so only code in this same file can use it.
 */
private data class BadgeInfo(val color: Color, val bg: Color, val icon: ImageVector, val label: String)
