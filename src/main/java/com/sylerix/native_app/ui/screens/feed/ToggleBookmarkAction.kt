/*
 * No-argument callback that toggles the bound post's bookmark through the feed view model.
 */
package com.sylerix.native_app.ui.screens.feed

import com.sylerix.native_app.data.model.Post

class ToggleBookmarkAction(
  private val viewModel: FeedViewModel,
  private val post: Post,
) : () -> Unit {
  override fun invoke() {
    viewModel.toggleBookmark(post.id)
  }
}
