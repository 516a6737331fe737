/*
 * Starts the app by holding the system splash for a minimum time. It then picks the first
 * top-level screen from a saved onboarding flag and whether a session exists, and swaps screens by
 * reassigning one Compose state value. One repository and one preferences file are created in
 * onCreate and handed to the screens that need them. Screen callbacks only change that state, so
 * moving between onboarding, welcome, register, login and the main flow does not use navigation.
 * Inside the main flow, a nav controller drives RoundsNavHost, and the bottom bar shows only on
 * five top-level routes.
 */
package com.sylerix.native_app

import android.os.Bundle
import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.sylerix.native_app.data.remote.SupabaseClient
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.screens.auth.LoginScreen
import com.sylerix.native_app.ui.screens.auth.RegisterScreen
import com.sylerix.native_app.ui.screens.auth.WelcomeScreen
import com.sylerix.native_app.ui.screens.onboarding.OnboardingScreen
import com.sylerix.native_app.ui.theme.RoundsTheme
import kotlinx.coroutines.delay
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.compose.rememberNavController
import com.sylerix.native_app.navigation.RoundsBottomBar
import com.sylerix.native_app.navigation.RoundsNavHost
import com.sylerix.native_app.navigation.Screen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Captured before the splash is installed so the minimum splash time counts from the start
        // of onCreate.
        val launchStartedAt = SystemClock.uptimeMillis()
        val minSplashDurationMs = 420L
        // The keep-on-screen condition reads this each time it is checked, and the LaunchedEffect
        // below sets it to false to let the splash go.
        var keepSystemSplash = true
        // The splash library requires this call before super.onCreate.
        val systemSplash = installSplashScreen()
        systemSplash.setKeepOnScreenCondition { keepSystemSplash }
        // Removing the view at once skips any exit animation.
        systemSplash.setOnExitAnimationListener { splashScreenView ->
            splashScreenView.remove()
        }

        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // A single instance is shared by the register, login and main screens below.
        val repo  = RoundsRepository(SupabaseClient.client)
        val prefs = getSharedPreferences("rounds_prefs", MODE_PRIVATE)

        // Determine initial screen — onboarding first, then skip sign-in if a session exists
        val hasOnboarded = prefs.getBoolean("onboarding_complete", false)
        // A first run always goes to onboarding, even with a stored session; after that, a
        // non-null user id skips sign-in.
        val initialState = when {
            !hasOnboarded       -> AppState.Onboarding
            repo.currentUserId != null -> AppState.Main
            else                -> AppState.Welcome
        }

        setContent {
            RoundsTheme {
                // Hold the system splash for at least minSplashDurationMs after launch
                LaunchedEffect(Unit) {
                    // If the first composition runs 150 ms after launch, remaining is 420 - 150 =
                    // 270 ms of delay; at 500 ms it is coerced to 0 and the splash is released at
                    // once.
                    val elapsed = SystemClock.uptimeMillis() - launchStartedAt
                    val remaining = (minSplashDurationMs - elapsed).coerceAtLeast(0L)
                    if (remaining > 0) {
                        delay(remaining)
                    }
                    keepSystemSplash = false
                }

                // remember survives recomposition but not activity recreation, where onCreate
                // recomputes initialState from prefs and the session.
                var appState by remember { mutableStateOf(initialState) }

                when (appState) {
                    // The flag is saved before leaving, so onboarding is skipped on later
                    // launches, and the callback is remembered against prefs and repo to stay
                    // stable across recompositions.
                    AppState.Onboarding -> OnboardingScreen(
                        onFinish = remember(prefs, repo) {
                            {
                                prefs.edit().putBoolean("onboarding_complete", true).apply()
                                // The session is checked again, since a signed-in user can reach
                                // onboarding on a first run.
                                appState = if (repo.currentUserId != null) AppState.Main
                                           else AppState.Welcome
                            }
                        }
                    )
                    AppState.Welcome -> WelcomeScreen(
                        onCreateAccount = { appState = AppState.Register },
                        onLogin = { appState = AppState.Login }
                    )
                    AppState.Register -> RegisterScreen(
                        repo = repo,
                        onBack = { appState = AppState.Welcome },
                        onSuccess = { appState = AppState.Main }
                    )
                    AppState.Login -> LoginScreen(
                        repo = repo,
                        onBack = { appState = AppState.Welcome },
                        onSuccess = { appState = AppState.Main }
                    )
                    // onSignOut only changes the top-level state and is passed down to
                    // RoundsNavHost to invoke.
                    AppState.Main -> MainFlow(
                        repo = repo,
                        onSignOut = { appState = AppState.Welcome }
                    )
                }
            }
        }
    }
}

@Composable
fun MainFlow(repo: RoundsRepository, onSignOut: () -> Unit) {
    val navController = rememberNavController()
    // Seeded with the Feed route so the bar shows before the first destination callback arrives.
    var currentRoute by remember { mutableStateOf(Screen.Feed.route) }
    LaunchedEffect(navController) {
        // Keyed on the controller, so the listener is added once; destinations with a null route
        // leave the previous value in place.
        navController.addOnDestinationChangedListener { _, dest, _ -> dest.route?.let { currentRoute = it } }
    }
    val bottomBarRoutes = setOf(
        Screen.Feed.route, Screen.Opinions.route, Screen.Locums.route,
        Screen.Messages.route, Screen.Profile.route,
    )

    // Only the bottom inset is applied to the nav host, so the top edge is left for each screen to
    // handle under edge-to-edge.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        bottomBar = { if (currentRoute in bottomBarRoutes) RoundsBottomBar(navController) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        RoundsNavHost(
            navController = navController, repo = repo, onSignOut = onSignOut,
            modifier = Modifier.fillMaxSize().padding(bottom = innerPadding.calculateBottomPadding()),
        )
    }
}
