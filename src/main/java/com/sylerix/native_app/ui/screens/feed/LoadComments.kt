/*
 * Fetches a post's comments into Compose state and raises a loading flag for the duration of the
 * call.
 */
package com.sylerix.native_app.ui.screens.feed

import androidx.compose.runtime.MutableState
import com.sylerix.native_app.data.model.Comment
import com.sylerix.native_app.data.model.Post
import com.sylerix.native_app.data.repository.RoundsRepository

// --- Seção de comentários ---
suspend fun loadComments(repository: RoundsRepository, post: Post, loadingComments: MutableState<Boolean>, comments: MutableState<List<Comment>>) {
    loadingComments.value = true
    val list = try {
        repository.fetchComments(post.id)
    } catch (e: Exception) {
        emptyList()
    }
    comments.value = list
    loadingComments.value = false
}
