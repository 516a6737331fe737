/*
 * Makes the notifications screen callable as a navigation destination; the nav controller and
 * repository are fixed at construction, so every recomposition of invoke hands the screen the same
 * instances.
 */
package com.sylerix.native_app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.screens.notifications.NotificationsScreen

internal class NotificationsDestination(
    private val navController: NavHostController,
    private val repo: RoundsRepository,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        NotificationsScreen(navController, repo)
    }
}
