package com.sylerix.native_app.ui.screens.feed

import androidx.compose.runtime.MutableState

// --- Seção de comentários ---
suspend fun loadComments(repository: com.sylerix.native_app.data.repository.RoundsRepository, post: com.sylerix.native_app.data.model.Post, loadingComments: MutableState<Boolean>, comments: MutableState<List<com.sylerix.native_app.data.model.Comment>>) {
    loadingComments.value = true
    // Any exception becomes an empty list, so a failed fetch shows no comments.
    val list = try {
        repository.fetchComments(post.id)
    } catch (e: Exception) {
        emptyList()
    }
    comments.value = list
    // Reached on success and failure alike.
    loadingComments.value = false
}
