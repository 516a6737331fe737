/*
 * Provides compose-test helpers for the feed and an end-to-end test that publishes one post of
 * each type from the feed's entries. launchFeed signs in a fresh user, marks onboarding as done
 * and waits for the feed prompt. submit opens an entry, checks that Share stays disabled until
 * fill has run, then waits for a new toast and for the feed. The test then refreshes the feed and
 * reads the five newest posts through the repository. It checks each post's type, stored body,
 * poll options and uploaded image bytes. A random tag in the posts keeps reruns apart.
 */
package com.sylerix.native_app.ui.screens.feed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sylerix.native_app.MainActivity
import com.sylerix.native_app.TestBackend
import java.io.ByteArrayInputStream
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Seeing this prompt is the sign that the feed has loaded, and tapping it also opens the composer
 * used for the question post.
 */
internal const val FEED_PROMPT = "Share something with your network..."

/**
 * The user is created before the launch so the activity starts with a saved session.
 */
internal fun ComposeTestRule.launchFeed(name: String): ActivityScenario<MainActivity> {
    TestBackend.newUser(name)
    ApplicationProvider.getApplicationContext<android.app.Application>().getSharedPreferences("rounds_prefs", Context.MODE_PRIVATE)
        .edit().putBoolean("onboarding_complete", true).commit()
    return ActivityScenario.launch(MainActivity::class.java).also { waitFor(FEED_PROMPT) }
}

/**
 * Substring matching lets a multi-line post body be found by part of its text.
 */
internal fun ComposeTestRule.waitFor(text: String) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

/**
 * Requiring a set-text action selects the input field with that label, not other text that reads
 * the same.
 */
internal fun ComposeTestRule.type(label: String, text: String) = onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

/** Answers the picker just launched with [uri], whose bytes the content resolver serves. */
internal fun ActivityScenario<MainActivity>.pick(uri: Uri, bytes: ByteArray) = onActivity { a ->
    shadowOf(a.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(bytes) }
    // This answers the most recently started activity-for-result as if the user had picked uri.
    // The stream supplier is registered first so the app can read the bytes when it handles the
    // result.
    shadowOf(a).run { receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri)) }
}

internal fun ComposeTestRule.refreshFeed() {
    // The feed list is the node that can scroll to an index and has a vertical scroll range.
    // Swiping down on it is the refresh gesture.
    onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        .performTouchInput { swipeDown() }
    waitForIdle()
}

/** Opens [entry]; Share is enabled only after [fill]; shares and waits for [toast] and the feed. */
internal fun ComposeTestRule.submit(entry: String, title: String, toast: String, fill: () -> Unit) {
    // Toasts are counted before sharing, so the wait below catches this post's toast and not one
    // from an earlier post.
    val toasts = ShadowToast.shownToastCount()
    // onFirst picks the first clickable match when the entry text appears more than once.
    onAllNodes(hasText(entry) and hasClickAction()).onFirst().performClick()
    waitFor(title)
    val share = onNode(hasText("Share") and hasClickAction())
    share.assertIsNotEnabled()
    fill()
    share.assertIsEnabled().performClick()
    // The toast shows once the post has been sent, so checking its text confirms the submission.
    waitUntil(10_000) { ShadowToast.shownToastCount() > toasts }
    assertEquals(toast, ShadowToast.getTextOfLatestToast())
    waitFor(FEED_PROMPT)
}

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h4000dp")
class CreatePostFlowTest {
    // Effects resume on the main thread, as on a device, not on the network's.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createEmptyComposeRule(StandardTestDispatcher())
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * The first eight characters of a UUID tag the post texts so runs on a shared backend can be
     * told apart.
     */
    private val tag = UUID.randomUUID().toString().take(8)

    @After
    fun tearDown() {
        scenario.close()
        TestBackend.signOut()
    }

    private fun publish(entry: String, fill: () -> Unit) = rule.submit(entry, "New Post", "Post published!", fill)

    @Test
    fun eachQuickPostEntryPublishesItsTypeAndTheFeedShowsTheBody() {
        scenario = rule.launchFeed("Dr Poster")
        val bytes = byteArrayOf(1, 2, 3, 4, 5)
        // A photo post gets text and an image. The picked content URI serves these five bytes, and
        // the same bytes must later come back from the stored image URL.
        publish("Photo") {
            rule.type("What's on your mind?", "Hello rounds $tag")
            rule.onNodeWithContentDescription("Image").performClick()
            scenario.pick(Uri.parse("content://test.images/$tag.png"), bytes)
            rule.onNodeWithContentDescription("Selected image").assertExists()
        }
        publish("Poll") {
            rule.type("Poll question", "Which statin $tag?")
            rule.type("Option 1", "Atorva")
            // Add option adds a third field. The blank Option 2 is dropped, so the poll stores
            // only Atorva and Rosuva.
            rule.onNodeWithText("Add option").performSemanticsAction(SemanticsActions.OnClick)
            rule.type("Option 3", "Rosuva")
        }
        publish("Case") {
            rule.type("Chief complaint", "Chest pain $tag")
            rule.type("Patient age", "54")
            rule.type("Clinical findings", "ST up")
        }
        publish("Research") {
            rule.type("Research title", "Statins $tag")
            rule.type("Key findings", "Fewer events")
        }
        publish(FEED_PROMPT) {
            // Opened from the prompt, the composer switches to a question post through the icon
            // described as HelpOutline.
            rule.onNodeWithContentDescription("HelpOutline").performClick()
            rule.type("Your question", "Anticoagulant $tag?")
            rule.type("Specialty", "Cardiology")
        }
        // After the refresh, the feed must show the question's body, including the Specialty line
        // the app appends.
        rule.refreshFeed()
        rule.waitFor("Anticoagulant $tag?\nSpecialty: Cardiology")

        val posts = runBlocking { TestBackend.repo.fetchPosts(0, 5) }
        // Posts come back newest first, so the order is the reverse of publishing. The Photo entry
        // is stored as type general and the Case entry as clinical.
        assertEquals(listOf("question", "research", "clinical", "poll", "general"), posts.map { it.type })
        // The stored bodies put each labelled field on its own line and leave out fields that were
        // not filled.
        assertEquals("Title: Statins $tag\nKey Findings: Fewer events", posts[1].content)
        assertEquals("Chief Complaint: Chest pain $tag\nAge: 54\nClinical Findings: ST up", posts[2].content)
        assertEquals(listOf("Atorva", "Rosuva"), posts[3].pollOptions!!.map { it.text })
        assertEquals("Hello rounds $tag", posts[4].content)
        assertArrayEquals(bytes, URL(posts[4].imageUrl).readBytes())
    }
}
