/*
 * Renders the quick-post prompt in the feed list with five callbacks, each navigating to a
 * create-post route built from a post type string.
 */
package com.sylerix.native_app.ui.screens.feed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.sylerix.native_app.navigation.Screen

class FeedQuickPostItem(
  private val navController: NavController,
) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
    // Each callback is remembered per NavController, so recomposition reuses the same lambda
    // instances unless the controller changes.
    val onGeneral = remember(navController) {
      { navController.navigate(Screen.CreatePost.createRoute("general")) }
    }
    val onPhoto = remember(navController) {
      { navController.navigate(Screen.CreatePost.createRoute("general")) }
    }
    val onPoll = remember(navController) {
      { navController.navigate(Screen.CreatePost.createRoute("poll")) }
    }
    val onClinical = remember(navController) {
      { navController.navigate(Screen.CreatePost.createRoute("clinical")) }
    }
    val onResearch = remember(navController) {
      { navController.navigate(Screen.CreatePost.createRoute("research")) }
    }
    // Arguments are passed by position, so their order must match QuickPostPrompt's parameters.
    QuickPostPrompt(onGeneral, onPhoto, onPoll, onClinical, onResearch)
  }
}
