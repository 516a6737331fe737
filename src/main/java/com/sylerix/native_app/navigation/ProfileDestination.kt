package com.sylerix.native_app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.screens.profile.ProfileScreen

// Content of the profile destination in RoundsNavHost.
internal fun profileDestination(
    navController: NavHostController,
    repo: RoundsRepository,
    onSignOut: () -> Unit,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    ProfileScreen(navController, repo, onSignOut)
}
