/*
 * Exposes the network screen as a navigation destination whose invoke operator lets a route be
 * written as a call, forwarding the stored nav controller and repository on every composition.
 */
package com.sylerix.native_app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.screens.network.NetworkScreen

internal class NetworkDestination(
    private val navController: NavHostController,
    private val repo: RoundsRepository,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        NetworkScreen(navController, repo)
    }
}
