package com.sylerix.native_app.ui.screens.feed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Internal, so the feed's post card can use it.
 */
internal data class BadgeInfo(val color: Color, val bg: Color, val icon: ImageVector, val label: String)
