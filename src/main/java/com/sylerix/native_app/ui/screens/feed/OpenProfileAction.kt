/*
 * No-argument callback that navigates to the profile of the bound post's author.
 */
package com.sylerix.native_app.ui.screens.feed

import androidx.navigation.NavController
import com.sylerix.native_app.data.model.Post
import com.sylerix.native_app.navigation.Screen

class OpenProfileAction(
  private val post: Post,
  private val navController: NavController,
) : () -> Unit {
  override fun invoke() {
    // If the post has no author profile or that profile has no id, it returns without navigating.
    val authorProfileId = post.profiles?.id ?: return
    navController.navigate(Screen.UserProfile.createRoute(authorProfileId))
  }
}
