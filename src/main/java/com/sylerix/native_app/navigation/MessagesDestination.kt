/*
 * Adapts the messages screen to a navigation destination: the constructor captures the nav
 * controller and repository once, and each composition of invoke forwards both to the screen
 * unchanged.
 */
package com.sylerix.native_app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.screens.messages.MessagesScreen

internal class MessagesDestination(
    private val navController: NavHostController,
    private val repo: RoundsRepository,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        MessagesScreen(navController, repo)
    }
}
