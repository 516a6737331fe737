/*
 * Drives the profile screens end to end against the test backend. It opens Profile from the feed
 * and checks the signed-in user's role and registration number. It then rewrites all six editable
 * fields and saves. The result is checked twice: on screen after Save pops back to the profile,
 * and in the backend through TestBackend.repo, whose fetched fields must equal the typed values in
 * the same order. Signing out must reach the welcome screen and clear repo.currentUserId, and
 * tearDown signs out again so the next test starts without a session.
 */
package com.sylerix.native_app.ui.screens.profile

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sylerix.native_app.TestBackend
import com.sylerix.native_app.ui.screens.feed.launchFeed
import com.sylerix.native_app.ui.screens.feed.waitFor
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The 4000dp-tall screen set by the qualifiers leaves room for every field and button, so nodes
 * are found and clicked without scrolling.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h4000dp")
class ProfileEditFlowTest {
    // Effects resume on the main thread, as on a device, so Save's popBackStack runs there.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createEmptyComposeRule(StandardTestDispatcher())
    private val repo = TestBackend.repo

    @After
    fun tearDown() = TestBackend.signOut()

    /**
     * Waits up to 20 seconds for a clickable node with exactly this text, then clicks it; onNode
     * fails if more than one such node exists.
     */
    private fun click(text: String) {
        rule.waitUntil(20_000) { rule.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText(text) and hasClickAction()).performClick()
    }

    @Test
    fun profileShowsTheUserAndEditSavesAllSixFieldsThenSignOutShowsWelcome() {
        rule.launchFeed("Dr Ann Edit").use {
            val me = repo.currentUserId!!
            click("Profile")
            rule.waitFor("Dr Ann Edit")
            rule.onNodeWithText("Doctor").assertExists()
            rule.onNodeWithText("REG-1").assertExists()

            click("Edit Profile")
            // Waits for a text field holding the current name, so the form has its saved values
            // before they are cleared and replaced.
            rule.waitUntil(20_000) { rule.onAllNodes(hasSetTextAction() and hasText("Dr Ann Edit")).fetchSemanticsNodes().isNotEmpty() }
            val values = listOf("Dr Ann New", "Cardiology", "Consultant", "City Hospital", "Pune", "Heart doctor")
            // Each field is matched by its label together with the set-text action, so plain text
            // with the same word is skipped; labels and values are paired by position.
            listOf("Full name", "Specialty", "Designation", "Hospital", "City", "Bio").zip(values).forEach { (label, value) ->
                rule.onNode(hasSetTextAction() and hasText(label)).apply { performTextClearance(); performTextInput(value) }
            }
            click("Save")
            rule.waitFor("Sign Out")
            rule.waitFor("Dr Ann New")
            // The profile joins designation and specialty with a middle dot, and hospital and city
            // with a comma.
            listOf("Consultant · Cardiology", "City Hospital, Pune", "Heart doctor").forEach { rule.onNodeWithText(it).assertExists() }
            val saved = runBlocking { repo.fetchProfile(me) }!!
            assertEquals(values, listOf(saved.fullName, saved.specialty, saved.designation, saved.hospital, saved.city, saved.bio))

            click("Sign Out")
            rule.waitFor("I already have an account")
            // Passes only because the app and TestBackend.repo share the signed-in state.
            assertNull(repo.currentUserId)
        }
    }
}
