package com.sylerix.native_app.ui.screens.feed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.sylerix.native_app.data.repository.RoundsRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FeedViewModel(private val repo: RoundsRepository) : ViewModel() {

    private val _uiState = MutableStateFlow(FeedUiState())
    val uiState: StateFlow<FeedUiState> = _uiState.asStateFlow()

    private val pageSize = 20

    /**
     * Skips the reload when posts are already loaded and nothing is loading.
     */
    fun loadInitial() {
        if (!_uiState.value.loading && _uiState.value.posts.isNotEmpty()) return
        refresh(showLoader = true)
    }

    fun refresh(showLoader: Boolean = false) {
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    loading = if (showLoader) true else it.loading,
                    refreshing = !showLoader,
                    error = null,
                    canLoadMore = true,
                    currentPage = 0
                )
            }
            try {
                // Fire posts and stories requests in parallel
                val (posts, stories) = coroutineScope {
                    val postsDeferred  = async { repo.fetchPosts(page = 0, pageSize = pageSize) }
                    val storiesDeferred = async { repo.fetchStories() }

                    // If either request throws, coroutineScope rethrows it here and the catch
                    // reports the message.
                    postsDeferred.await() to storiesDeferred.await()
                }

                _uiState.update {
                    it.copy(
                        loading      = false,
                        refreshing   = false,
                        posts        = posts,
                        stories      = stories,
                        error        = null,
                        canLoadMore  = posts.size >= pageSize
                    )
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        loading    = false,
                        refreshing = false,
                        error      = e.message ?: "Unable to load feed"
                    )
                }
            }
        }
    }

    fun loadMore() {
        val s = _uiState.value
        // The check reads state before the coroutine sets loadingMore, and nextPage comes from
        // this same read, not from state at fetch time.
        if (s.loadingMore || !s.canLoadMore) return
        viewModelScope.launch {
            // Mark as loading before fetching the next page
            _uiState.update { it.copy(loadingMore = true) }
            try {
                val nextPage = s.currentPage + 1
                val newPosts = repo.fetchPosts(page = nextPage, pageSize = pageSize)
                _uiState.update {
                    it.copy(
                        posts = it.posts + newPosts,
                        loadingMore = false,
                        canLoadMore = newPosts.size >= pageSize,
                        currentPage = nextPage
                    )
                }
            } catch (e: Exception) {
                // currentPage and canLoadMore stay unchanged on failure, so the next call asks for
                // the same page again.
                _uiState.update { it.copy(loadingMore = false) }
            }
        }
    }

    fun setActiveTab(tab: FeedTab) {
        if (_uiState.value.activeTab == tab) return // Avoids a pointless reload when re-tapping the active tab
        _uiState.update { it.copy(activeTab = tab) }
        refresh(showLoader = true)
    }

    fun toggleBookmark(postId: Int) {
        _uiState.update { s ->
            val updated = s.bookmarkedPostIds.toMutableSet()
            if (updated.contains(postId)) updated.remove(postId) else updated.add(postId)
            s.copy(bookmarkedPostIds = updated)
        }
    }

    /**
     * Optimistically toggles the like for a post, then reconciles with the server response.
     */
    fun likePost(postId: Int) {
        // Taken before the optimistic change. A failure restores only this post.
        val snapshot = _uiState.value.posts
        val target = snapshot.firstOrNull { it.id == postId } ?: return
        val nowLiked = !target.userHasLiked
        // Never drops below zero. For example, unliking at 0 likes stays at 0, and liking at 4
        // gives 5.
        val newLikeCount = (target.likeCount + if (nowLiked) 1 else -1).coerceAtLeast(0)

        // Optimistic UI update — immediate visual feedback
        _uiState.update { s ->
            s.copy(posts = s.posts.map {
                if (it.id == postId) it.copy(likeCount = newLikeCount, userHasLiked = nowLiked) else it
            })
        }

        viewModelScope.launch {
            try {
                repo.likePost(postId)
                // Reconcile with server-authoritative count
                refreshSinglePost(postId)
            } catch (e: Exception) {
                // Silently revert — the optimistic change rolls back on API failure
                _uiState.update { s -> s.copy(posts = s.posts.map { if (it.id == postId) target else it }) }
            }
        }
    }

    /**
     * Optimistically casts a poll vote then reconciles with the server.
     */
    fun votePoll(postId: Int, optionId: Int) {
        val snapshot = _uiState.value.posts
        // Taken before the optimistic vote. A failure restores only this post.
        val original = snapshot.firstOrNull { it.id == postId }

        // Optimistic vote update — safe list rebuild, no in-place mutation
        _uiState.update { s ->
            s.copy(posts = s.posts.map { post ->
                if (post.id != postId || post.pollOptions.isNullOrEmpty()) return@map post
                val newOptions = post.pollOptions.map { opt ->
                    when {
                        opt.id == optionId ->
                            opt.copy(votes = opt.votes + 1, userVoted = true)
                        // Moves an earlier vote to the new option. With A at 3 (voted) and B at 5,
                        // voting B gives A 2 and B 6.
                        opt.userVoted ->
                            opt.copy(votes = (opt.votes - 1).coerceAtLeast(0), userVoted = false)
                        else -> opt
                    }
                }
                post.copy(pollOptions = newOptions)
            })
        }

        viewModelScope.launch {
            try {
                repo.votePoll(postId, optionId)
                refreshSinglePost(postId)        // reconcile with server counts
            } catch (e: Exception) {
                _uiState.update { s -> s.copy(posts = s.posts.map { if (it.id == postId) original ?: it else it }) }
            }
        }
    }

    /**
     * Refetches the first page of posts and patches the matching post into the loaded list.
     */
    private suspend fun refreshSinglePost(postId: Int) {
        try {
            // Only posts within the first 50 of page 0 can be reconciled. Any other post keeps its
            // optimistic values.
            val refreshed = repo.fetchPosts(page = 0, pageSize = 50)
                .firstOrNull { it.id == postId } ?: return
            _uiState.update { s ->
                s.copy(posts = s.posts.map { if (it.id == postId) refreshed else it })
            }
        } catch (e: Exception) { /* keep optimistic state */ }
    }

    companion object {
        fun factory(repo: RoundsRepository): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = FeedViewModel(repo) as T
        }
    }
}
