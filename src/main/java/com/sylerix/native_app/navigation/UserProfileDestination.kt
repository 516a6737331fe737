/*
 * Opens a user profile from a route by reading the userId argument off the back-stack entry and
 * passing it to the profile screen with the stored controller and repository.
 */
package com.sylerix.native_app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.screens.profile.UserProfileScreen

internal class UserProfileDestination(
    private val navController: NavHostController,
    private val repo: RoundsRepository,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing arguments bundle or a missing userId key both yield an empty string, so the
        // screen always gets a non-null id.
        val userId = backStackEntry.arguments?.getString("userId") ?: ""
        UserProfileScreen(navController, repo, userId)
    }
}
