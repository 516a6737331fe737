package com.sylerix.native_app.ui.screens.feed

/**
 * Internal to the module; Capture has ordinal 0, Edit 1.
 */
internal enum class StoryStep { Capture, Edit }
