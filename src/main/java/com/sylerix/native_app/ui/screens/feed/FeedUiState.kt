/*
 * Holds one immutable snapshot of feed state: posts, stories, the active tab, bookmarked post ids
 * and paging flags.
 */
package com.sylerix.native_app.ui.screens.feed

import com.sylerix.native_app.data.model.Post
import com.sylerix.native_app.data.model.Story

/**
 * The defaults describe the state before anything is fetched: loading set, page zero and more
 * pages assumed available.
 */
data class FeedUiState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val posts: List<Post> = emptyList(),
    val stories: List<Story> = emptyList(),
    val error: String? = null,
    val activeTab: FeedTab = FeedTab.ForYou,
    val bookmarkedPostIds: Set<Int> = emptySet(),
    val loadingMore: Boolean = false,
    val canLoadMore: Boolean = true,
    val currentPage: Int = 0
)
