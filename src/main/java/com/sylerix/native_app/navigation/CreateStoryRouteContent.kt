/*
 * Builds the story-creation screen for its back-stack entry, passing the category taken from the
 * entry's arguments along with the shared controller and repository.
 */
package com.sylerix.native_app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.screens.feed.CreateStoryScreen

class CreateStoryRouteContent(
    private val navController: NavHostController,
    private val repo: RoundsRepository,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A null bundle and an absent category key both give null here, and both end up as
        // "general".
        val category = entry.arguments?.getString(
            "category"
        ) ?: "general"
        CreateStoryScreen(navController, repo, category)
    }
}
