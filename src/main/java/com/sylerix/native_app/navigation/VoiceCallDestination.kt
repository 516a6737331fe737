/*
 * Starts the voice call screen from a route, taking userId raw and URL-decoding userName and
 * userAvatar from the back-stack entry before passing all three to the screen.
 */
package com.sylerix.native_app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylerix.native_app.ui.screens.calls.VoiceCallScreen
import java.net.URLDecoder

internal class VoiceCallDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // An absent arguments bundle or key gives an empty id rather than null.
        val userId = entry.arguments?.getString("userId") ?: ""
        // Decoding reverses the percent-encoding used to fit text into the route, turning "A%20B"
        // into "A B"; with no name given, the fallback "User" passes through unchanged.
        val userName = URLDecoder.decode(entry.arguments?.getString("userName") ?: "User", "UTF-8")
        val userAvatar = URLDecoder.decode(entry.arguments?.getString("userAvatar") ?: "", "UTF-8")
        VoiceCallScreen(navController, userId, userName, userAvatar)
    }
}
