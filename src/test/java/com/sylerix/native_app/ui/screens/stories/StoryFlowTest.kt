/*
 * Posts two stories through the feed's New Story sheet: one from a picked image with a caption,
 * and one of typed text. It checks that both appear in the story rail under the author and open in
 * the viewer. The backend is then read directly to confirm the stored categories, their
 * newest-first order, and that the uploaded image returns the exact picked bytes. The random tag
 * makes captions and the author name unique per run.
 */
package com.sylerix.native_app.ui.screens.stories

import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sylerix.native_app.MainActivity
import com.sylerix.native_app.TestBackend
import com.sylerix.native_app.ui.screens.feed.FEED_PROMPT
import com.sylerix.native_app.ui.screens.feed.launchFeed
import com.sylerix.native_app.ui.screens.feed.pick
import com.sylerix.native_app.ui.screens.feed.refreshFeed
import com.sylerix.native_app.ui.screens.feed.submit
import com.sylerix.native_app.ui.screens.feed.type
import com.sylerix.native_app.ui.screens.feed.waitFor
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

@RunWith(AndroidJUnit4::class)
class StoryFlowTest {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createEmptyComposeRule(StandardTestDispatcher())
    private lateinit var scenario: ActivityScenario<MainActivity>
    private val tag = UUID.randomUUID().toString().take(8)

    @After
    fun tearDown() {
        scenario.close()
        TestBackend.signOut()
    }

    /**
     * Opens the index-th rail entry for the author, expects its text and author in the viewer,
     * then closes it back to the feed. assertExists needs exactly one match for the author, so the
     * viewer must be the only place the name shows.
     */
    private fun view(index: Int, text: String, author: String) {
        rule.onAllNodesWithText(author)[index].performClick()
        rule.waitFor(text)
        rule.onNodeWithText(author).assertExists()
        rule.onNodeWithContentDescription("Close").performClick()
        rule.waitFor(FEED_PROMPT)
    }

    @Test
    fun pickedImageAndTypedTextStoriesShowInTheRailAndOpenInTheViewer() {
        val name = "Dr Story $tag"
        scenario = rule.launchFeed(name)
        val bytes = byteArrayOf(9, 8, 7)
        rule.submit("Your story", "New Story", "Story shared!") {
            rule.onNodeWithText("Education").performClick()
            rule.onNodeWithText("Pick an image").performClick()
            scenario.pick(Uri.parse("content://test.images/story-$tag.jpg"), bytes)
            rule.type("Add a caption", "Ward round $tag")
        }
        rule.submit("Your story", "New Story", "Story shared!") {
            rule.onNodeWithText("Clinical").performClick()
            rule.onNodeWithText("Write text").performClick()
            rule.onNode(hasSetTextAction()).performTextInput("Hand hygiene $tag")
        }
        rule.refreshFeed()
        rule.waitFor(name)
        // Index 0 is the text story, which was posted second, so the rail is expected to list
        // newest first.
        view(0, "Hand hygiene $tag", name)
        view(1, "Ward round $tag", name)

        val mine = runBlocking { TestBackend.repo.fetchStories() }.filter { it.profiles?.fullName == name }
        assertEquals(listOf("clinical", "education"), mine.map { it.category })
        // mine[1] is the older image story; its public URL must return the three picked bytes
        // unchanged.
        assertArrayEquals(bytes, URL(mine[1].imageUrl).readBytes())
    }
}
