/*
 * Checks navigation in two ways: the bottom bar's five tabs and its hiding on other screens, and
 * call routes that carry a display name. The first test runs the full MainActivity after creating
 * a signed-in user and setting the onboarding flag. The second test replaces the activity's
 * content with RoundsNavHost on its own controller, so it can navigate to routes directly.
 */
package com.sylerix.native_app

import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sylerix.native_app.navigation.RoundsNavHost
import com.sylerix.native_app.navigation.Screen
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class NavigationTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Matching only selectable nodes finds the tab itself, even when its title also appears
     * elsewhere on screen.
     */
    private fun tab(title: String) = rule.onNode(hasText(title) and isSelectable())

    @After
    fun tearDown() = TestBackend.signOut()

    @Test
    fun bottomBarSwitchesTheFiveTabsAndHidesElsewhere() {
        TestBackend.newUser()
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("rounds_prefs", Context.MODE_PRIVATE)
            .edit().putBoolean("onboarding_complete", true).commit()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitUntilAtLeastOneExists(hasText("Home") and isSelectable(), 10_000)
            // The loop ends on Home, so Home is the screen a back press returns to later.
            for (title in listOf("Opinions", "Locums", "Messages", "Profile", "Home")) {
                tab(title).performClick()
                tab(title).assertIsSelected()
            }
            rule.onNodeWithContentDescription("Notifications").performClick()
            // The Notifications screen shows no bottom bar, so no Home tab exists there.
            tab("Home").assertDoesNotExist()
            // The back press goes through the activity's dispatcher and runs on the main thread
            // via onActivity.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            tab("Home").assertIsSelected()
        }
    }

    @Test
    fun callRoutesCarryAnEncodedNameAndMatchWithoutAnAvatar() {
        TestBackend.newUser()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var nav: NavHostController
            scenario.onActivity { it.setContent { nav = rememberNavController(); RoundsNavHost(nav, TestBackend.repo, {}) } }
            // The name contains '+', spaces and '%', which URL decoding would change or reject if
            // passed raw. Seeing it unchanged on screen shows the route encoded it.
            for (route in listOf(Screen.VoiceCall.createRoute("u-1", "Dr A+B 100%", ""), Screen.VideoCall.createRoute("u-1", "Dr A+B 100%", ""))) {
                // navigate runs once the UI is idle, after composition has assigned nav.
                rule.runOnIdle { nav.navigate(route) }
                rule.onNodeWithText("Dr A+B 100%").assertExists()
            }
        }
    }
}
