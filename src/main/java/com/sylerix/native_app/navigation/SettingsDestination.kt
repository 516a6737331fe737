/*
 * Wraps the settings screen as a navigation destination, forwarding the nav controller, the
 * repository and a sign-out callback that were all captured at construction.
 */
package com.sylerix.native_app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.screens.settings.SettingsScreen

internal class SettingsDestination(
    private val navController: NavHostController,
    private val repo: RoundsRepository,
    private val onSignOut: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        SettingsScreen(navController, repo, onSignOut)
    }
}
