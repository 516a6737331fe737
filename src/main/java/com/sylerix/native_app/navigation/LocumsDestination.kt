/*
 * Binds the locums screen to a navigation destination that holds only the repository, so unlike
 * its sibling destinations it passes the screen no nav controller.
 */
package com.sylerix.native_app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.screens.locums.LocumsScreen

internal class LocumsDestination(
    private val repo: RoundsRepository,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        LocumsScreen(repo)
    }
}
