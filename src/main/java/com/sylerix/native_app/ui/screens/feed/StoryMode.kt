package com.sylerix.native_app.ui.screens.feed

/**
 * Internal: CreateStoryScreen picks a mode per story.
 */
internal enum class StoryMode { Image, Text }
