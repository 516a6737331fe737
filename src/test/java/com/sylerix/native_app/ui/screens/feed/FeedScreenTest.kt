/*
 * Drives the feed screen end to end under Robolectric, with the real navigation host and the
 * shared test backend. Each test seeds users and posts through the repository, then calls show()
 * to put RoundsNavHost into a launched MainActivity. It then waits on semantics text and checks
 * the screen, the server copy of a post and the navigation back stack. Every seeded name and
 * content carries a random tag, so on a shared backend the waits and lookups only match this run's
 * data. Waits give up after 20 seconds, and tearDown closes the activity and signs out.
 */
package com.sylerix.native_app.ui.screens.feed

import androidx.activity.compose.setContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.swipeUp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sylerix.native_app.BuildConfig
import com.sylerix.native_app.MainActivity
import com.sylerix.native_app.TestBackend
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.navigation.RoundsNavHost
import com.sylerix.native_app.ui.theme.RoundsTheme
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.util.UUID
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * Fixes the emulated screen at 411 by 914 dp, which sets how many cards fit before the feed has to
 * scroll.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h914dp")
class FeedScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * Null until show() runs; tearDown only closes it once it is set.
     */
    private var scenario: ActivityScenario<MainActivity>? = null
    private val repo = TestBackend.repo
    /**
     * Eight characters of a random UUID, added to every seeded name and post content.
     */
    private val tag = UUID.randomUUID().toString().take(8)
    /**
     * Set from inside the composition each time show() draws, and read by route(); reading it
     * before show() has run throws.
     */
    private lateinit var nav: NavHostController

    @After
    fun tearDown() {
        scenario?.close()
        TestBackend.signOut()
    }

    /**
     * Replaces the activity's content with the themed nav host built on r. A test can pass its own
     * repository to point the screens at another client.
     */
    private fun show(r: RoundsRepository = repo) {
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity {
            it.setContent {
                nav = rememberNavController()
                RoundsTheme { RoundsNavHost(nav, r, {}) }
            }
        }
    }

    private fun exists(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitText(text: String) = rule.waitUntil(20_000) { exists(text) }
    /**
     * Idles Compose before each check, so requests started by a tap are under way. It then runs
     * the server check blocking, until the check holds or 20 seconds pass.
     */
    private fun waitServer(check: () -> Boolean) = rule.waitUntil(20_000) { rule.waitForIdle(); runBlocking { check() } }
    /**
     * Looks only at the 50 newest posts, and throws when none of them has exactly this content.
     */
    private fun serverPost(content: String) = runBlocking { repo.fetchPosts(0, 50) }.first { it.content == content }
    /**
     * The feed's lazy list is the node with a vertical scroll range; onNode fails if more than one
     * such node exists.
     */
    private fun feedList() = rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
    /**
     * Drags from 10 px below the list's top down to its bottom over 400 ms, the gesture that
     * pull-to-refresh reacts to.
     */
    private fun pullToRefresh() = feedList().performTouchInput { swipe(Offset(centerX, top + 10f), Offset(centerX, bottom), 400) }
    private fun like() = rule.onAllNodesWithText("Like").onFirst()
    /**
     * Returns the text of the first node containing part; for example, firstText(" likes") gives
     * "0 likes" for the top card.
     */
    private fun firstText(part: String) = rule.onAllNodesWithText(part, substring = true).onFirst()
        .fetchSemanticsNode().config[SemanticsProperties.Text].first().text
    private fun waitFirst(part: String, text: String) = rule.waitUntil(20_000) { firstText(part) == text }
    private fun stories() = runBlocking { repo.fetchStories() }
    /**
     * Pairs the current route pattern with its argument bundle, read once Compose is idle.
     */
    private fun route() = rule.runOnIdle { nav.currentBackStackEntry!!.let { it.destination.route to it.arguments } }

    @Test
    fun feedShowsNewestPostsReloadsAndPagesOn() {
        TestBackend.newUser("Ann $tag")
        runBlocking {
            (1..21).forEach { repo.createPost("$tag-$it", "general", null) }
            repo.createStory(null, "$tag-story", "general")
        }
        // Ben posts last, so his question is the newest and must be the first tagged card. Its
        // image points at a closed local port, and the test only checks that the image node
        // exists.
        TestBackend.newUser("Ben $tag")
        runBlocking { repo.createPost("$tag-ben", "question", "http://127.0.0.1:9/none.png") }
        show()
        waitText("$tag-ben")
        assertEquals("$tag-ben", firstText("$tag-"))
        rule.onNodeWithText("Ben $tag").assertExists()
        rule.onNodeWithText("Question").assertExists()
        rule.onNodeWithContentDescription("Post image").assertExists()
        assertEquals("0 likes", firstText(" likes"))
        rule.onNodeWithText("Your story").assertExists()
        // The first node with Ann's name opens the story viewer, with the id of the first story
        // the server returns as its argument.
        rule.onAllNodesWithText("Ann $tag").onFirst().performClick()
        assertEquals("story_viewer/{storyId}" to stories().first().id, route().let { it.first to it.second?.getString("storyId") })
        // Pops back to the feed before the reload checks.
        rule.runOnIdle { nav.popBackStack() }

        // This post is created after the feed has loaded, so it appears only once the pull
        // reloads.
        runBlocking { repo.createPost("$tag-pulled", "general", null) }
        pullToRefresh()
        waitText("$tag-pulled")
        runBlocking { repo.createPost("$tag-tab", "general", null) }
        // Switching to the Trending tab also reloads, which brings in the post just made.
        rule.onNodeWithText("Trending").performClick()
        waitText("$tag-tab")

        // Keeps swiping until the oldest seeded post shows, with at most 60 slow swipes and an
        // idle after each. exists needs exact text, so "$tag-10" never counts as "$tag-1". With 23
        // tagged posts plus any others on the server, reaching it takes more than the first page.
        repeat(60) {
            if (!exists("$tag-1")) feedList().performTouchInput { swipeUp(durationMillis = 1_000) }
            rule.waitForIdle()
        }
        // Fails if the post has not appeared within 20 s after the swipes.
        waitText("$tag-1")
    }

    @Test
    fun errorBannerRetriesIntoTheEmptyStateWhoseButtonOpensTheChooser() {
        // Leaves the server with no posts, so the successful retry lands on the empty state.
        deleteAllPosts()
        // Binds port 0 to get a free port and closes it at once. The client below therefore points
        // at a port where nothing listens, and its first load fails into the Retry banner.
        val port = ServerSocket(0).use { it.localPort }
        val client = createSupabaseClient("http://127.0.0.1:$port", BuildConfig.SUPABASE_ANON_KEY) {
            install(Auth)
            install(Postgrest)
        }
        show(RoundsRepository(client))
        waitText("Retry")

        // Rebinds that same port on loopback with a backlog of 50. From here on, connections are
        // forwarded to the backend, so Retry succeeds.
        val server = ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))
        thread(isDaemon = true) { forwardConnections(server) }
        try {
            rule.onNodeWithText("Retry").performClick()
            waitText("No posts yet")
            // The empty state's button opens the post type chooser, and picking Clinical case goes
            // to create_post with postType clinical.
            rule.onNodeWithText("Create post").performClick()
            waitText("Clinical case")
            rule.onNodeWithText("Clinical case").performClick()
            val (destination, args) = route()
            assertEquals("create_post/{postType}", destination)
            assertEquals("clinical", args?.getString("postType"))
        } finally {
            // Closing the server socket makes accept fail, which ends the loop in
            // forwardConnections.
            server.close()
        }
    }

    @Test
    fun likeReactionsPollVoteBookmarkAndAuthor() {
        // Ann writes the poll and Ben views it, so Ann's name on the card is the author link
        // tapped at the end.
        val ann = TestBackend.newUser("Ann $tag")
        runBlocking { repo.createPollPost("$tag-poll", listOf("Yes $tag", "No $tag")) }
        TestBackend.newUser("Ben $tag")
        show()
        waitText("Yes $tag")

        like().performClick()
        // The count updates on screen first; the server check below confirms that the like was
        // stored.
        waitFirst(" likes", "1 likes")
        waitServer { serverPost("$tag-poll").let { it.userHasLiked && it.likeCount == 1 } }
        // A comment added straight through the repository appears only after a pull-to-refresh,
        // and the like count stays at 1 through the reload.
        runBlocking { repo.addComment(serverPost("$tag-poll").id, "$tag-note") }
        pullToRefresh()
        waitFirst(" comments", "1 comments")
        assertEquals("1 likes", firstText(" likes"))
        // A second tap on Like leaves the count at 1 and keeps the server flag set.
        like().performClick()
        rule.waitForIdle()
        assertEquals("1 likes", firstText(" likes"))
        assertTrue(serverPost("$tag-poll").userHasLiked)
        // A long press opens the reaction picker. After the heart is chosen, the label reads Love,
        // the server's like flag clears and the count returns to 0.
        like().performTouchInput { longClick() }
        rule.onNodeWithText("❤️").performClick()
        waitText("Love")
        waitServer { !serverPost("$tag-poll").userHasLiked }
        waitFirst(" likes", "0 likes")

        // Voting Yes gives server counts [1, 0]. Voting No afterwards moves the vote, giving [0,
        // 1] rather than [1, 1].
        rule.onNodeWithText("Yes $tag").performClick()
        waitServer { serverPost("$tag-poll").pollOptions!!.map { it.votes } == listOf(1, 0) }
        rule.onNodeWithText("No $tag").performClick()
        waitServer { serverPost("$tag-poll").pollOptions!!.map { it.votes } == listOf(0, 1) }
        // The single vote shows as 100% with a count of 1.
        waitText("100% · 1")

        // Bookmarking the first card changes its icon's description to Bookmarked.
        rule.onAllNodesWithContentDescription("Bookmark").onFirst().performClick()
        rule.onNodeWithContentDescription("Bookmarked").assertExists()

        // Tapping the author's name opens user_profile with Ann's user id.
        rule.onNodeWithText("Ann $tag").performClick()
        val (destination, args) = route()
        assertEquals("user_profile/{userId}", destination)
        assertEquals(ann.id, args?.getString("userId"))
    }

    @Test
    fun sentCommentAppearsAndRaisesTheCount() {
        TestBackend.newUser("Ann $tag")
        runBlocking { repo.createPost("$tag-c", "general", null) }
        TestBackend.newUser("Ben $tag")
        show()
        waitText("$tag-c")
        // Opens the comments for the first card, which starts with none.
        rule.onAllNodesWithText("Comment").onFirst().performClick()
        waitText("No comments yet. Be the first!")
        // The comment box is the only text field on screen.
        rule.onNode(hasSetTextAction()).performTextInput("Hello $tag")
        rule.onNodeWithContentDescription("Send").performClick()
        waitText("Hello $tag")
        waitText("1 comments")
    }

    /** Stands for the server coming back: passes each connection on to the stand-in. */
    private fun forwardConnections(server: ServerSocket) {
        // Forwarded connections go to the host and port of the configured backend URL.
        val target = URI(BuildConfig.SUPABASE_URL)
        while (!server.isClosed) {
            // accept throws once the server socket is closed; runCatching turns that into null and
            // the function returns.
            val client = runCatching { server.accept() }.getOrNull() ?: return
            // Each accepted connection gets its own upstream socket.
            val upstream = Socket(target.host, target.port)
            // Two daemon threads copy bytes, one per direction. When either copy ends, both
            // sockets are closed, which also stops the copy in the other direction.
            listOf(client to upstream, upstream to client).forEach { (from, to) ->
                thread(isDaemon = true) {
                    runCatching { from.getInputStream().copyTo(to.getOutputStream()) }
                    runCatching { to.close(); from.close() }
                }
            }
        }
    }
}
