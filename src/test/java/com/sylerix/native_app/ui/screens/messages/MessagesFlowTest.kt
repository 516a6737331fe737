/*
 * Runs the messages screens through the full app under Robolectric. start() signs in a fresh user,
 * inserts conversation rows for them straight into the conversations table, marks onboarding as
 * done, launches MainActivity and taps the Messages tab. The tests then check the list order and
 * search, sending a chat message, the microphone flow and the call screens. The
 * StandardTestDispatcher rule lets the call test advance Compose's clock by hand.
 */
package com.sylerix.native_app.ui.screens.messages

import android.Manifest
import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sylerix.native_app.MainActivity
import com.sylerix.native_app.TestBackend
import com.sylerix.native_app.data.model.Conversation
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class MessagesFlowTest {
    // Effects resume on the main thread, as on a device, not on the network's.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createEmptyComposeRule(StandardTestDispatcher())
    private val repo = TestBackend.repo
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After
    fun tearDown() {
        scenario.close()
        TestBackend.signOut()
    }

    /** Signs in a fresh user, gives them a conversation with each of [others], and opens Messages. */
    private fun start(vararg others: Pair<TestBackend.User, String?>): List<Conversation> {
        // The signed-in user, who is participant_1 in each inserted conversation.
        val me = TestBackend.newUser("Dr Me")
        val convs = runBlocking {
            // The conversation at index i gets a last message dated on the first day of month i +
            // 1, so later arguments are newer. The single-digit month only holds for at most nine
            // others.
            others.mapIndexed { i, (other, last) ->
                repo.client.postgrest["conversations"].insert(buildJsonObject {
                    put("participant_1", me.id)
                    put("participant_2", other.id)
                    // With a null last message the row is inserted without one, which gives the
                    // chat test its greeting.
                    last?.let { put("last_message", it); put("last_message_at", "2024-0${i + 1}-01T10:00:00Z") }
                }) { select() }.decodeSingle<Conversation>()
            }
        }
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Written with commit, so the flag is stored before the activity starts and onboarding is
        // skipped.
        app.getSharedPreferences("rounds_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_complete", true).commit()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Matches the clickable Messages tab, not some other node whose text reads Messages.
        rule.onNode(hasText("Messages") and hasClickAction()).performClick()
        return convs
    }

    private fun waitFor(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Top edge in root coordinates; a smaller value is higher on screen.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun listsConversationsNewestFirstAndSearchFiltersByNameOrEmail() {
        val bea = TestBackend.newUser("Bea Older")
        val cy = TestBackend.newUser("Cy Newer")
        start(bea to "first hello", cy to "latest news")
        waitFor("Cy Newer")
        rule.onNodeWithText("latest news").assertExists()
        // Cy's conversation has the later timestamp, so it is listed above Bea's.
        assertTrue(top("Cy Newer") < top("Bea Older"))

        rule.onNodeWithContentDescription("Search").performClick()
        // The lower-case query "bea" still finds "Bea Older".
        rule.onNode(hasSetTextAction()).performTextInput("bea")
        rule.onNodeWithText("Bea Older").assertExists()
        rule.onNodeWithText("Cy Newer").assertDoesNotExist()
        rule.onNodeWithContentDescription("Limpiar búsqueda").performClick()
        // The first 12 characters of Cy's email are enough to find him by email.
        rule.onNode(hasSetTextAction()).performTextInput(cy.email.take(12))
        rule.onNodeWithText("Cy Newer").assertExists()
        rule.onNodeWithText("Bea Older").assertDoesNotExist()
        rule.onNodeWithContentDescription("Limpiar búsqueda").performClick()
        // Clearing the query shows the full list again.
        rule.onNodeWithText("Bea Older").assertExists()
    }

    @Test
    fun chatSendsAMessageAndTheEmptyButtonAsksForTheMicrophone() {
        // There is no last message, so the chat opens on its greeting.
        val conv = start(TestBackend.newUser("Dee Quiet") to null).single()
        waitFor("Dee Quiet")
        rule.onNodeWithText("Dee Quiet").performClick()
        waitFor("Say hi to Dee Quiet!")
        rule.onNodeWithText("Messages are end-to-end encrypted").assertExists()

        val field = rule.onNode(hasSetTextAction())
        // The second clickable sibling of the text field, which is the send or microphone button.
        // It is queried again on each use because the node changes with the field's contents.
        val button = { rule.onAllNodes(hasClickAction() and hasAnySibling(hasSetTextAction()))[1] }
        field.performTextInput("Hello there")
        button().performClick()
        // Sending empties the field.
        field.assert(SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("")))
        waitFor("Hello there")
        // The server's conversation row now holds the sent text as its last message.
        assertEquals("Hello there", runBlocking { repo.fetchConversations() }.single { it.id == conv.id }.lastMessage)

        // With the field empty, the same button asks for RECORD_AUDIO.
        button().performClick()
        scenario.onActivity { assertTrue(Manifest.permission.RECORD_AUDIO in shadowOf(it).lastRequestedPermission.requestedPermissions) }
        scenario.onActivity { shadowOf(it.application).grantPermissions(Manifest.permission.RECORD_AUDIO) }
        // With the permission granted, two further taps leave the recording toast as the latest
        // one.
        button().performClick()
        button().performClick()
        rule.waitForIdle()
        assertEquals("Recording voice message…", ShadowToast.getTextOfLatestToast())
        // The next tap ends with the saved-message toast.
        button().performClick()
        rule.waitForIdle()
        assertEquals("Voice message saved — send coming soon", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun callButtonsOpenTheCallScreensWithTheNameAndTimeAndEndReturnsToTheChat() {
        // The plus sign is kept in the name, so the call screens have to show it exactly as
        // stored.
        val name = "Ann Lee+Co"
        start(TestBackend.newUser(name) to "hi")
        waitFor(name)
        rule.onNodeWithText(name).performClick()
        waitFor("Messages are end-to-end encrypted")

        rule.onNodeWithContentDescription("Voice call").performClick()
        // Advances Compose's clock by 3 s. The timer must have left 0:00 but still read 0:0
        // followed by a digit, that is, something from 0:01 to 0:09.
        rule.mainClock.advanceTimeBy(3_000)
        rule.onNodeWithText(name).assertExists()
        rule.onNodeWithText("0:00").assertDoesNotExist()
        rule.onNodeWithText("0:0", substring = true).assertExists()
        // Mute changes the button's description to Unmute.
        rule.onNodeWithContentDescription("Mute").performClick()
        rule.onNodeWithContentDescription("Unmute").assertExists()
        // End call returns to the chat, where the video call button is tapped next.
        rule.onNodeWithContentDescription("End call").performClick()
        rule.onNodeWithContentDescription("Video call").performClick()
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText(name).assertExists()
        rule.onNodeWithContentDescription("Camera off").performClick()
        rule.onNodeWithContentDescription("Camera on").assertExists()
        rule.onNodeWithContentDescription("End call").performClick()
        // The voice call button being present again shows the chat is back on screen.
        rule.onNodeWithContentDescription("Voice call").assertExists()
    }
}
