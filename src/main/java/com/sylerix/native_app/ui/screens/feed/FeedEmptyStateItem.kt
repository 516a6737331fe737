/*
 * Renders the feed's empty state in a lazy list and opens the create sheet by setting the shared
 * MutableState flag to true.
 */
package com.sylerix.native_app.ui.screens.feed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class FeedEmptyStateItem(
  private val showCreateSheet: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
    val onCreate = remember { { showCreateSheet.value = true } }
    FeedEmptyState(onCreate)
  }
}
