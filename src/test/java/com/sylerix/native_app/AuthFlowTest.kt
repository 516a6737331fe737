/*
 * Drives the real MainActivity through onboarding, two-step registration and login against the
 * test backend, and checks both the screens and the stored results. Each test first sets the state
 * it needs: the onboarding flag in shared preferences and the auth session through TestBackend.
 * Only then does it launch the activity, so the order of these steps decides which screen appears
 * first. Signing out after every test stops a session from carrying into the next one. Waits poll
 * for up to ten seconds because replies from the backend arrive asynchronously.
 */
package com.sylerix.native_app

import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class AuthFlowTest {
    // Effects resume on the main thread, as on a device, not on the network's.
    @get:Rule
    val rule = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * This is the preferences file whose "onboarding_complete" flag the app sets once onboarding
     * ends, as the first test asserts.
     */
    private val prefs = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("rounds_prefs", Context.MODE_PRIVATE)

    private fun launch(onboarded: Boolean = true): ActivityScenario<MainActivity> {
        // commit() writes synchronously, so the flag is stored before the activity reads it. With
        // onboarded set to false, a flag already stored is left unchanged, not cleared.
        if (onboarded) prefs.edit().putBoolean("onboarding_complete", true).commit()
        return ActivityScenario.launch(MainActivity::class.java)
    }

    private fun waitForText(text: String, substring: Boolean = false) =
        rule.waitUntilAtLeastOneExists(hasText(text, substring), 10_000)

    private fun assertFeedShown() {
        // Matching only selectable nodes limits the check to the Home tab, and its being selected
        // shows the feed is the current destination.
        rule.waitUntilAtLeastOneExists(hasText("Home") and isSelectable(), 10_000)
        rule.onNode(hasText("Home") and isSelectable()).assertIsSelected()
    }

    @After
    fun tearDown() = TestBackend.signOut()

    @Test
    fun onboardingOnceThenWelcomeThenTheSavedSessionOpensTheFeed() {
        // With no saved session, the first launch shows onboarding and then the welcome screen,
        // not the feed.
        TestBackend.signOut()
        launch(onboarded = false).use {
            rule.onNodeWithText("Get started").performClick()
            waitForText("I already have an account")
        }
        // The flag must outlast the closed activity so that the second launch skips straight to
        // the welcome screen.
        assertTrue(prefs.getBoolean("onboarding_complete", false))
        launch().use {
            waitForText("I already have an account")
            rule.onNodeWithText("Get started").assertDoesNotExist()
        }
        // newUser also signs the user in, so the saved session alone makes the third launch open
        // the feed.
        TestBackend.newUser()
        launch().use { assertFeedShown() }
    }

    @Test
    fun registerInTwoStepsShowsTheServersErrorThenOpensTheFeed() {
        TestBackend.signOut()
        // A random address keeps reruns from colliding with accounts created by earlier runs.
        val email = "reg-${UUID.randomUUID()}@test.example"
        launch().use {
            rule.onNodeWithText("Create account").performClick()
            rule.onNodeWithText("Full name").performTextInput("Dr Grace")
            rule.onNodeWithText("Email").performTextInput(email)
            rule.onNodeWithText("Profession").performClick()
            rule.onNodeWithText("Nurse").performClick()
            rule.onNodeWithText("Continue").performClick()
            rule.onNodeWithText("Registration number").performTextInput("NMC-42")
            rule.onNodeWithText("Password").performTextInput("short")
            // The password field starts masked, so its text cannot be found until Show password is
            // tapped.
            rule.onNodeWithText("short").assertDoesNotExist()
            rule.onNodeWithContentDescription("Show password").performClick()
            rule.onNodeWithText("short").assertExists()

            // Going back to step one must keep the name entered there, and Continue then returns
            // to step two.
            rule.onNodeWithContentDescription("Back").performClick()
            rule.onNodeWithText("Dr Grace").assertExists()
            rule.onNodeWithText("Continue").performClick()

            rule.onNodeWithText("Create Account").performClick()
            // The five-character password is rejected by the server. The test waits for the
            // server's message and then retries with a valid password.
            waitForText("Password should be at least 6 characters.", substring = true)
            rule.onNodeWithText("short").performTextClearance()
            rule.onNodeWithText("Password").performTextInput("password-123")
            rule.onNodeWithText("Create Account").performClick()
            assertFeedShown()
        }
        val repo = TestBackend.repo
        // The profession chosen on step one must reach the stored profile of the new user.
        assertEquals("Nurse", runBlocking { repo.fetchProfile(repo.currentUserId!!) }?.profession)
    }

    @Test
    fun loginShowsTheErrorForAWrongPasswordThenOpensTheFeed() {
        val user = TestBackend.newUser()
        TestBackend.signOut()
        launch().use {
            rule.onNodeWithText("I already have an account").performClick()
            rule.onNodeWithText("Email or username").performTextInput(user.email)
            rule.onNodeWithText("Password").performTextInput("wrong-password")
            rule.onNodeWithText("Login").performClick()
            waitForText("Invalid login credentials", substring = true)
            // After a failed login the form must stay on screen so the user can try again.
            rule.onNodeWithText("Login").assertExists()

            rule.onNodeWithText("Password").performTextClearance()
            rule.onNodeWithText("Password").performTextInput(user.password)
            rule.onNodeWithText("Login").performClick()
            assertFeedShown()
        }
    }
}
