package com.sylerix.native_app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.screens.opinions.PostOpinionScreen

// Content of the post opinion destination in RoundsNavHost.
internal fun postOpinionDestination(
    navController: NavHostController,
    repo: RoundsRepository,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    PostOpinionScreen(navController, repo)
}
