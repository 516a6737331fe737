/*
 * Defines the five bottom-bar tabs and draws the bar. Each BottomNavItem pairs a Screen with a
 * label and filled and outlined icons; RoundsBottomBar tracks the back stack and hands the current
 * route and controller to RoundsBottomBarContent inside a white NavigationBar.
 */
package com.sylerix.native_app.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.outlined.Chat
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Work
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Work
import androidx.compose.material3.NavigationBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState

/**
 * One tab of the bottom bar.
 */
data class BottomNavItem(
    val screen: Screen,
    val title: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
)

/**
 * Each screen listed here has a fixed route with no arguments.
 */
val bottomNavItems = listOf(
    BottomNavItem(Screen.Feed, "Home", Icons.Filled.Home, Icons.Outlined.Home),
    BottomNavItem(Screen.Opinions, "Opinions", Icons.Filled.Forum, Icons.Outlined.Forum),
    BottomNavItem(Screen.Locums, "Locums", Icons.Filled.Work, Icons.Outlined.Work),
    BottomNavItem(Screen.Messages, "Messages", Icons.AutoMirrored.Filled.Chat, Icons.AutoMirrored.Outlined.Chat),
    BottomNavItem(Screen.Profile, "Profile", Icons.Filled.Person, Icons.Outlined.Person),
)

@Composable
fun RoundsBottomBar(navController: NavHostController) {
    /**
     * This state is backed by the back stack, so the bar recomposes whenever the destination
     * changes.
     */
    val backStackEntry by navController.currentBackStackEntryAsState()
    /**
     * Before the first entry exists, the route defaults to the feed, the NavHost's start
     * destination.
     */
    val currentRoute = backStackEntry?.destination?.route ?: Screen.Feed.route
    NavigationBar(containerColor = Color.White) {
        // The content value is invoked with the NavigationBar's RowScope as its receiver.
        RoundsBottomBarContent(currentRoute, navController)(this)
    }
}
