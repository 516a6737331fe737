package com.sylerix.native_app.ui.screens.feed

/**
 * Visible only in this file; Capture has ordinal 0, Edit 1.
 */
private enum class StoryStep { Capture, Edit }
