/*
 * Draws one bottom-bar item per entry of bottomNavItems and marks an item as selected when its
 * route equals the current route, which switches its icon, label weight and colours. Tapping an
 * unselected item navigates to that item's route. The navigation pops back to the Feed destination
 * and saves and restores state, so the tabs act as switchable roots instead of a growing stack.
 * The current route is fixed at construction, so the selection shown is the one for the route this
 * instance was built with.
 */
package com.sylerix.native_app.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.sylerix.native_app.ui.theme.Primary50
import com.sylerix.native_app.ui.theme.Primary600
import com.sylerix.native_app.ui.theme.Slate400

/**
 * Bottom navigation bar content: one item per entry of [bottomNavItems].
 */
class RoundsBottomBarContent(private val currentRoute: String, private val navController: NavHostController) {
    /**
     * The NavigationBar's RowScope arrives here as an ordinary first parameter.
     */
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // NavigationBarItem is an extension on RowScope, so the scope that arrives as a parameter
        // has to be made the receiver before the item can be called.
        with(rowScope) {
        bottomNavItems.forEach { item ->
            val selected = currentRoute == item.screen.route
            NavigationBarItem(
                selected = selected,
                onClick = {
                    if (currentRoute != item.screen.route) {
                        // Tapping the item that is already selected does nothing; only taps on
                        // other items reach this navigate call.
                        navController.navigate(item.screen.route) {
                            // Popping back to Feed stops repeated tab taps from piling
                            // destinations above it, and saveState keeps the state of the popped
                            // screens for a later return.
                            popUpTo(Screen.Feed.route) { saveState = true }
                            // If the target is already on top of the stack, it is reused instead
                            // of a second copy being pushed.
                            launchSingleTop = true
                            // Brings back any state that an earlier pop with saveState stored for
                            // this destination, so a revisited tab resumes where it was left.
                            restoreState = true
                        }
                    }
                },
                icon = {
                    Icon(
                        imageVector = if (selected) item.selectedIcon else item.unselectedIcon,
                        contentDescription = item.title,
                        modifier = Modifier.size(25.dp),
                    )
                },
                label = {
                    Text(
                        text = item.title,
                        fontSize = 11.sp,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                        letterSpacing = 0.1.sp,
                        overflow = TextOverflow.Clip,
                        maxLines = 1,
                    )
                },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor       = Primary600,
                    selectedTextColor       = Primary600,
                    indicatorColor          = Primary50,
                    unselectedIconColor     = Slate400,
                    unselectedTextColor     = Slate400,
                ),
            )
        }
        }
    }
}
