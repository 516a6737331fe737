package com.sylerix.native_app.ui.screens.feed

/**
 * File-private: only code in this file can refer to these modes.
 */
private enum class StoryMode { Image, Text }
