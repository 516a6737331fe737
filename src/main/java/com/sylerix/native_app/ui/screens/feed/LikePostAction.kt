/*
 * No-argument callback that likes its bound post through the feed view model.
 */
package com.sylerix.native_app.ui.screens.feed

import com.sylerix.native_app.data.model.Post

class LikePostAction(
  private val viewModel: FeedViewModel,
  private val post: Post,
) : () -> Unit {
  override fun invoke() {
    viewModel.likePost(post.id)
  }
}
