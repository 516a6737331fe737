/*
 * Exercises RoundsRepository against the test backend: session persistence, post authors, likes,
 * poll votes, image upload and the update check. Each test instance draws a random marker to use
 * as post content. post() finds that post among the first fifty fetched, so tests can share one
 * backend without reading each other's posts. The post must be within those fifty, or first()
 * throws.
 */
package com.sylerix.native_app.data.repository

import com.sylerix.native_app.BuildConfig
import com.sylerix.native_app.TestBackend
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.createSupabaseClient
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RoundsRepositoryTest {
    private val repo = TestBackend.repo
    private val marker = "post-${UUID.randomUUID()}"

    /**
     * The post is fetched again on every call, so each assertion sees the server's current counts
     * and flags.
     */
    private suspend fun post() = repo.fetchPosts(0, 50).first { it.content == marker }

    @After
    fun tearDown() = TestBackend.signOut()

    @Test
    fun signInKeepsTheSessionForTheNextStartAndPostsCarryTheirAuthor() = runBlocking {
        val user = TestBackend.newUser("Dr Ada")
        repo.signOut()
        assertNull(repo.currentUserId)
        repo.signIn(user.email, user.password)
        // A second client built from the same settings acts as a fresh app start. It must load the
        // saved session to report the same user.
        val restarted = createSupabaseClient(BuildConfig.SUPABASE_URL, BuildConfig.SUPABASE_ANON_KEY) { install(Auth) }
        assertEquals(user.id, RoundsRepository(restarted).currentUserId)

        repo.createPost(marker, "case_study", null)
        assertEquals("Dr Ada", post().profiles?.fullName)
        assertEquals("case_study", post().type)
    }

    @Test
    fun likeTogglesTheUsersLikeAndTheCount() = runBlocking {
        TestBackend.newUser()
        repo.createPost(marker, "general", null)
        // Liking twice toggles: the first call adds the like and the count goes to 1, and the
        // second call removes it and the count goes back to 0.
        repo.likePost(post().id)
        assertTrue(post().userHasLiked)
        assertEquals(1, post().likeCount)
        repo.likePost(post().id)
        assertFalse(post().userHasLiked)
        assertEquals(0, post().likeCount)
    }

    @Test
    fun pollVoteMovesToTheNewOption() = runBlocking {
        TestBackend.newUser()
        repo.createPollPost(marker, listOf("A", "B"))
        // The assertions show the options are numbered from 1. Voting 1 and then 2 leaves a single
        // vote on B, because a second vote moves the user's vote rather than adding one.
        repo.votePoll(post().id, 1)
        repo.votePoll(post().id, 2)
        val options = post().pollOptions!!
        assertEquals(listOf(0, 1), options.map { it.votes })
        assertEquals(listOf(false, true), options.map { it.userVoted })
    }

    @Test
    fun uploadedImageIsServedAtItsPublicUrl() = runBlocking {
        TestBackend.newUser()
        val bytes = byteArrayOf(-119, 80, 78, 71, 1, 2, 3)
        val url = repo.uploadStoryImage(bytes, "image/png")
        // A plain HTTP client sends no auth headers, so the bytes must be readable at the public
        // URL alone.
        val served = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }
        assertArrayEquals(bytes, served)
    }

    @Test
    fun updateCheckReturnsTheServedVersion() = runBlocking {
        // Writes the version document under target/stub-data, and checkForUpdates must then report
        // its version.
        File("target/stub-data/app-version.json").apply {
            parentFile.mkdirs()
            writeText("""{"version":"99.1.0","buildNumber":990100}""")
        }
        assertEquals("99.1.0", repo.checkForUpdates().version)
    }
}
