package com.sylerix.native_app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.screens.opinions.OpinionDetailScreen

// Content of the opinion detail destination; a missing "opinionId" argument falls back to 0.
internal fun opinionDetailDestination(
    navController: NavHostController,
    repo: RoundsRepository,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry ->
    OpinionDetailScreen(navController, repo, backStackEntry.arguments?.getInt("opinionId") ?: 0)
}
