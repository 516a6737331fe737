/*
 * No-argument callback that reloads the feed through the view model.
 */
package com.sylerix.native_app.ui.screens.feed

class RefreshFeedAction(
  private val viewModel: FeedViewModel,
) : () -> Unit {
  override fun invoke() {
    viewModel.refresh()
  }
}
