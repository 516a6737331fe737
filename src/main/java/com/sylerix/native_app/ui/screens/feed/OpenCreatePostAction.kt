/*
 * No-argument callback that opens post creation with the bound post's type; a null type falls back
 * to the general route.
 */
package com.sylerix.native_app.ui.screens.feed

import androidx.navigation.NavController
import com.sylerix.native_app.data.model.Post
import com.sylerix.native_app.navigation.Screen

class OpenCreatePostAction(
  private val navController: NavController,
  private val post: Post,
) : () -> Unit {
  override fun invoke() {
    navController.navigate(Screen.CreatePost.createRoute(post.type ?: "general"))
  }
}
