/*
 * Puts the opinions screen behind an invoke operator so a nav graph can call the destination like
 * a function, passing the screen the nav controller and repository given at construction.
 */
package com.sylerix.native_app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.screens.opinions.OpinionsScreen

internal class OpinionsDestination(
    private val navController: NavHostController,
    private val repo: RoundsRepository,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        OpinionsScreen(navController, repo)
    }
}
