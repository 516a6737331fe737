package com.sylerix.native_app

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.navigation.compose.rememberNavController

import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.navigation.RoundsBottomBar
import com.sylerix.native_app.navigation.RoundsNavHost
import com.sylerix.native_app.navigation.Screen

@Composable
fun MainFlow(repo: RoundsRepository, onSignOut: () -> Unit) {
    val navController = rememberNavController()
    // Starts at the feed route so the bottom bar shows on the first frame, before the listener
    // reports a destination.
    var currentRoute by remember { mutableStateOf(Screen.Feed.route) }
    // Keyed on navController, so the listener is added once rather than on every recomposition; a
    // null route keeps the last value.
    LaunchedEffect(navController) {
        navController.addOnDestinationChangedListener { _, dest, _ -> dest.route?.let { currentRoute = it } }
    }
    // Only these top-level routes show the bottom bar; any other destination hides it.
    val bottomBarRoutes = setOf(
        Screen.Feed.route, Screen.Opinions.route, Screen.Locums.route,
        Screen.Messages.route, Screen.Profile.route,
    )

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        bottomBar = { if (currentRoute in bottomBarRoutes) RoundsBottomBar(navController) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        RoundsNavHost(
            navController = navController, repo = repo, onSignOut = onSignOut,
            modifier = Modifier.fillMaxSize().padding(bottom = innerPadding.calculateBottomPadding()),
        )
    }
}
