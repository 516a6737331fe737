/*
 * Renders the feed list's error banner, reading the current error from the shared UI state,
 * replacing a null error, and retrying through the view model's refresh.
 */
package com.sylerix.native_app.ui.screens.feed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

class FeedErrorItem(
  private val viewModel: FeedViewModel,
  private val uiState: State<FeedUiState>,
) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
    val error = uiState.value.error ?: ""
    val onRetry = remember(viewModel) { { viewModel.refresh() } }
    ErrorBanner(error, onRetry)
  }
}
