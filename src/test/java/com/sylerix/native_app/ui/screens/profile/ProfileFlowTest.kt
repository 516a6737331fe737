/*
 * Launches MainActivity past onboarding for users made through TestBackend and checks several
 * profile-related screens. It covers a save that cannot reach the server, another user's profile
 * opened from Network, and Settings with its version, updates and a sign-out that survives
 * relaunch. It also checks the empty states and newest-first order of notifications and locums.
 * Each test creates its user first and must call launch, which sets the lateinit scenario that
 * tearDown closes before signing out. Helpers wait up to 20 seconds for text or clickable nodes,
 * because screens fill in from network calls.
 */
package com.sylerix.native_app.ui.screens.profile

import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sylerix.native_app.BuildConfig
import com.sylerix.native_app.MainActivity
import com.sylerix.native_app.TestBackend
import com.sylerix.native_app.data.repository.RoundsRepository
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ProfileFlowTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val repo = TestBackend.repo
    /**
     * Set only by launch; a test that never calls it makes tearDown throw.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After
    fun tearDown() {
        scenario.close()
        TestBackend.signOut()
    }

    private fun launch() {
        // commit finishes the write before the activity is launched, unlike apply, so
        // onboarding_complete is already true when MainActivity starts.
        ApplicationProvider.getApplicationContext<android.app.Application>()
            .getSharedPreferences("rounds_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_complete", true).commit()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    private fun waitFor(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String, scroll: Boolean = false): SemanticsNodeInteraction {
        rule.waitUntil(20_000) { rule.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        return rule.onNode(hasText(text) and hasClickAction()).apply { if (scroll) performScrollTo() }.performClick()
    }

    /**
     * Top edge in root coordinates; a smaller value is higher on screen. onNodeWithText needs
     * exactly one match.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun aFailedSaveShowsTheMessageAndStays() {
        TestBackend.newUser("Dr Fail Save")
        launch()
        val session = repo.client.auth.currentSessionOrNull()!!
        // A second client aimed at an address where no server is expected. It carries the real
        // session with auto refresh off, so the screen acts signed in but every save request
        // fails.
        val dead = createSupabaseClient("http://127.0.0.1:9", BuildConfig.SUPABASE_ANON_KEY) { install(Auth); install(Postgrest) }
        runBlocking { dead.auth.awaitInitialization(); dead.auth.importSession(session, autoRefresh = false) }
        // Replaces the activity content with EditProfileScreen bound to the failing repository,
        // bypassing navigation.
        scenario.onActivity { it.setContent { EditProfileScreen(rememberNavController(), RoundsRepository(dead)) } }
        click("Save")
        waitFor("Failed to save")
        rule.onNodeWithText("Edit Profile").assertExists()
    }

    @Test
    fun anotherUsersProfileOpensFromTheNetworkAndBackReturns() {
        // The nanoTime suffix, from 0 to 99,999, keeps the name distinct from users made by
        // earlier runs against the same backend.
        val name = "Dr Zed ${System.nanoTime() % 100_000}"
        val other = TestBackend.newUser(name)
        runBlocking { repo.updateProfile(other.id, mapOf("hospital" to "Zed Clinic", "specialty" to "Neurology")) }
        // The test relies on the last newUser being the account that is signed in when the app
        // launches.
        TestBackend.newUser("Dr Viewer")
        launch()
        rule.onNodeWithContentDescription("Network").performClick()
        rule.waitUntil(20_000) { rule.onAllNodes(hasScrollAction()).fetchSemanticsNodes().isNotEmpty() }
        // Scrolls the list until the name is composed, since it may sit below the first screen.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(name))
        rule.onNodeWithText(name).performClick()
        waitFor("Zed Clinic")
        rule.onNodeWithText("Neurology").assertExists()
        // onNode requires exactly one clickable node, so this presses the only one on the profile,
        // expected to lead back to Network.
        rule.onNode(hasClickAction()).performClick()
        waitFor("Network")
    }

    @Test
    fun settingsShowsTheVersionOpensUpdatesAndSignOutLastsAcrossARelaunch() {
        TestBackend.newUser("Dr Settings")
        launch()
        click("Profile")
        click("Settings", scroll = true)
        waitFor("Version ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})")
        click("Check for updates")
        waitFor("Check for Updates")
        rule.onNodeWithContentDescription("Back").performClick()
        click("Sign out")
        waitFor("I already have an account")
        assertNull(repo.currentUserId)
        // Closes the first activity and launches a new one; launch reassigns scenario, so tearDown
        // closes the second.
        scenario.close()
        launch()
        waitFor("I already have an account")
    }

    @Test
    fun notificationsAndLocumsListNewestFirstWithEmptyStates() {
        val me = TestBackend.newUser("Dr Lists")
        val db = repo.client.postgrest
        // The filter matches every row with an id of zero or more, emptying locums so the empty
        // state shows. Notifications need no clearing because they belong to the new user.
        runBlocking { db["locums"].delete { filter { gte("id", 0) } } }
        launch()
        rule.onNodeWithContentDescription("Notifications").performClick()
        waitFor("No notifications yet")
        rule.onNodeWithContentDescription("Back").performClick()
        click("Locums")
        waitFor("No locum posts yet")

        runBlocking {
            // Older rows are inserted first, so newest-first order cannot come from insertion
            // order alone. Each title gets one alert for the user and one locum, one month apart.
            listOf("Older" to "2024-01-01T10:00:00Z", "Newer" to "2024-02-01T10:00:00Z").forEach { (title, at) ->
                db["notifications"].insert(buildJsonObject { put("user_id", me.id); put("title", "$title alert"); put("created_at", at) })
                db["locums"].insert(buildJsonObject { put("title", "$title locum"); put("hospital", "General"); put("created_at", at) })
            }
        }
        // Leaving for Home and reopening both screens makes them load after the inserts.
        click("Home")
        rule.onNodeWithContentDescription("Notifications").performClick()
        waitFor("Older alert")
        assertTrue(top("Newer alert") < top("Older alert"))
        rule.onNodeWithContentDescription("Back").performClick()
        click("Locums")
        waitFor("Older locum")
        assertTrue(top("Newer locum") < top("Older locum"))
    }
}
