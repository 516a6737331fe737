/*
 * Opens the story viewer for its back-stack entry, passing the storyId argument along with the
 * shared controller and repository.
 */
package com.sylerix.native_app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.screens.stories.StoryViewerScreen

class StoryViewerRouteContent(
    private val navController: NavHostController,
    private val repo: RoundsRepository,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A null bundle and an absent storyId key both give an empty string, which is passed to
        // the screen unchanged.
        val storyId = entry.arguments?.getString("storyId") ?: ""
        StoryViewerScreen(navController, repo, storyId)
    }
}
