/*
 * Starts the video call screen from a route, reading userId, userName and userAvatar off the
 * back-stack entry and URL-decoding the name and avatar before handing all three to the screen.
 */
package com.sylerix.native_app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylerix.native_app.ui.screens.calls.VideoCallScreen
import java.net.URLDecoder

internal class VideoCallDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The id is passed through raw, without decoding, and becomes an empty string when absent.
        val userId = entry.arguments?.getString("userId") ?: ""
        // Route values arrive percent-encoded, so "A%20B" or "A+B" decodes to "A B"; a missing
        // name falls back to "User", which decodes to itself.
        val userName = URLDecoder.decode(entry.arguments?.getString("userName") ?: "User", "UTF-8")
        val userAvatar = URLDecoder.decode(entry.arguments?.getString("userAvatar") ?: "", "UTF-8")
        VideoCallScreen(navController, userId, userName, userAvatar)
    }
}
