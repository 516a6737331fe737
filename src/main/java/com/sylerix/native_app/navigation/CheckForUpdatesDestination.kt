/*
 * Wraps the check-for-updates screen as a callable navigation destination, holding the nav
 * controller and repository so a nav graph can invoke it with just the animation scope and
 * back-stack entry.
 */
package com.sylerix.native_app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.screens.updates.CheckForUpdatesScreen

internal class CheckForUpdatesDestination(
    private val navController: NavHostController,
    private val repo: RoundsRepository,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        CheckForUpdatesScreen(navController, repo)
    }
}
