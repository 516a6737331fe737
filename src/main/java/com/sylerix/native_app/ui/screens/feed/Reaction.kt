/*
 * Pairs an emoji string with a text label and a Compose color.
 */
package com.sylerix.native_app.ui.screens.feed

import androidx.compose.ui.graphics.Color

data class Reaction(val emoji: String, val label: String, val color: Color)
