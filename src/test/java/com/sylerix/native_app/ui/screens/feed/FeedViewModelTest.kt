/*
 * Tests FeedViewModel on its own against the shared test backend: optimistic likes that revert on
 * failure, poll votes that move between options, and paging. Each test builds a view model through
 * loadedViewModel and polls with waitFor. waitFor idles Robolectric's main looper, so the view
 * model's main-thread updates get to run. Posts are found by a random UUID used as their content.
 */
package com.sylerix.native_app.ui.screens.feed

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sylerix.native_app.TestBackend
import com.sylerix.native_app.data.model.Post
import com.sylerix.native_app.data.remote.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Empties the stand-in's posts table, for checks that need to know every post. */
internal fun deleteAllPosts() = runBlocking {
    // Deletes every post whose id is above 0, using the raw client; FeedScreenTest calls this as
    // well.
    SupabaseClient.client.postgrest["posts"].delete { filter { gt("id", 0) } }
}

@RunWith(AndroidJUnit4::class)
class FeedViewModelTest {
    private val repo = TestBackend.repo
    private val tag = UUID.randomUUID().toString()

    @After
    fun tearDown() = TestBackend.signOut()

    /**
     * Checks the condition, idles the main looper and sleeps 10 ms in turn, and fails with "timed
     * out" after 15 s.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun loadedViewModel() = FeedViewModel(repo).apply {
        loadInitial()
        waitFor { !uiState.value.loading }
    }

    /**
     * Finds the test's post in the loaded state by its content, and throws when that post is not
     * loaded.
     */
    private fun FeedViewModel.post(): Post = uiState.value.posts.first { it.content == tag }

    @Test
    fun optimisticLikeIsRevertedWhenTheServerFails() {
        TestBackend.newUser()
        runBlocking { repo.createPost(tag, "general", null) }
        val vm = loadedViewModel()
        val id = vm.post().id
        // Removing the post on the server makes the like request fail while the view model still
        // holds the post.
        runBlocking { SupabaseClient.client.postgrest["posts"].delete { filter { eq("id", id) } } }

        vm.likePost(id)
        // Read right after likePost, before any idling, so this is the optimistic value; the wait
        // below sees it drop back to 0.
        assertEquals(1, vm.post().likeCount)
        assertTrue(vm.post().userHasLiked)
        waitFor { vm.post().likeCount == 0 }
        assertFalse(vm.post().userHasLiked)
    }

    @Test
    fun pollVoteMovesFromTheOldOption() {
        TestBackend.newUser()
        runBlocking { repo.createPollPost(tag, listOf("A", "B")) }
        val vm = loadedViewModel()
        val id = vm.post().id
        // Options are numbered from 1: option 1 is the first, as the server counts [1, 0] show.
        vm.votePoll(id, 1)
        waitFor { runBlocking { repo.fetchPosts(0, 50) }.first { it.id == id }.pollOptions!!.map { it.votes } == listOf(1, 0) }

        vm.votePoll(id, 2)
        // Checked before any wait, so the vote has moved in local state at once.
        assertEquals(listOf(0, 1), vm.post().pollOptions!!.map { it.votes })
        assertEquals(listOf(false, true), vm.post().pollOptions!!.map { it.userVoted })
        waitFor { runBlocking { repo.fetchPosts(0, 50) }.first { it.id == id }.pollOptions!!.map { it.votes } == listOf(0, 1) }
        waitFor { vm.post().pollOptions!!.map { it.userVoted } == listOf(false, true) }
    }

    @Test
    fun loadMoreAppendsTheNextPageAndStopsAtTheEnd() {
        deleteAllPosts()
        TestBackend.newUser()
        runBlocking { (1..25).forEach { repo.createPost("$tag-$it", "general", null) } }
        val vm = loadedViewModel()
        // With only the 25 seeded posts on the server, the first page holds 20 and canLoadMore is
        // set.
        assertEquals(20, vm.uiState.value.posts.size)
        assertTrue(vm.uiState.value.canLoadMore)

        vm.loadMore()
        waitFor { !vm.uiState.value.loadingMore }
        val state = vm.uiState.value
        assertEquals((25 downTo 1).map { "$tag-$it" }, state.posts.map { it.content })
        // currentPage counts from 0, so 1 means the second page. That page held the last 5 posts
        // and ended paging.
        assertEquals(1, state.currentPage)
        assertFalse(state.canLoadMore)

        // Once paging has ended, loadMore does nothing: loadingMore stays false and the list keeps
        // 25 posts.
        vm.loadMore()
        assertFalse(vm.uiState.value.loadingMore)
        assertEquals(25, vm.uiState.value.posts.size)
    }
}
