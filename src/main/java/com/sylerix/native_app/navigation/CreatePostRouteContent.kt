/*
 * Builds the post-creation screen for its back-stack entry, passing the requested post type from
 * the entry's arguments along with the shared controller and repository.
 */
package com.sylerix.native_app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.screens.feed.CreatePostScreen

class CreatePostRouteContent(
    private val navController: NavHostController,
    private val repo: RoundsRepository,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // getString returns null for an absent key, so a null bundle and a missing postType both
        // fall back to "general".
        val postType = entry.arguments?.getString(
            "postType"
        ) ?: "general"
        CreatePostScreen(navController, repo, postType)
    }
}
