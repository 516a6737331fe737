/*
 * Tests the update check screen and its view model against release files written to
 * target/stub-data. The cases are an up-to-date build, a newer build that downloads, asks for
 * permission to install unknown apps and starts the installer, a checksum mismatch and a missing
 * release file, and the permission state rules. publish must run before open or Refresh, because
 * the screen reads the release on each check. Robolectric shadows record the permission and
 * installer intents, and the test delivers the permission result itself.
 */
package com.sylerix.native_app.ui.screens.updates

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sylerix.native_app.BuildConfig
import com.sylerix.native_app.MainActivity
import com.sylerix.native_app.TestBackend
import com.sylerix.native_app.util.formatBytes
import java.io.File
import java.security.MessageDigest
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult

@RunWith(AndroidJUnit4::class)
class CheckForUpdatesFlowTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val stubData = File("target/stub-data")
    /**
     * 40,000 bytes fixed by index, each the index times 7 truncated to a byte, so size and digest
     * are the same every run.
     */
    private val apk = ByteArray(40_000) { (it * 7).toByte() }
    private val next = BuildConfig.VERSION_CODE + 1
    /**
     * Nullable because the last test never launches the activity.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun tearDown() {
        scenario?.close()
        TestBackend.signOut()
    }

    /** What the stand-in serves as the latest release: [build], with [apk] under downloads/. */
    private fun publish(build: Int, sha256: String? = null) {
        File(stubData, "apk/test.apk").apply { parentFile!!.mkdirs() }.writeBytes(apk)
        File(stubData, "app-version.json").writeText(buildJsonObject {
            // Only the current build keeps the installed version name; any other build is
            // published as 99.0.0.
            put("version", if (build == BuildConfig.VERSION_CODE) BuildConfig.VERSION_NAME else "99.0.0")
            put("buildNumber", build)
            put("downloadUrl", "${BuildConfig.UPDATE_BASE_URL}/downloads/test.apk")
            putJsonArray("releaseNotes") { add("Faster feed") }
            put("isRequired", true)
            put("fileSize", apk.size)
            // A passed sha256 replaces the real digest. The real digest is written as lowercase
            // hex, two digits per byte, so 0x0a becomes "0a".
            put("sha256", sha256 ?: MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) })
        }.toString())
    }

    private fun open() {
        TestBackend.newUser("Dr Update")
        app.getSharedPreferences("rounds_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_complete", true).commit()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Opens the screen through Profile, Settings and Check for updates; Settings needs a
        // scroll to come into view.
        click("Profile"); click("Settings", scroll = true); click("Check for updates")
    }

    private fun waitFor(text: String, ms: Long = 20_000) =
        rule.waitUntil(ms) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String, scroll: Boolean = false): SemanticsNodeInteraction {
        rule.waitUntil(20_000) { rule.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        return rule.onNode(hasText(text) and hasClickAction()).apply { if (scroll) performScrollTo() }.performClick()
    }

    @Test
    fun theSameBuildIsUpToDateAndRefreshChecksAgain() {
        publish(BuildConfig.VERSION_CODE)
        open()
        waitFor("You're up to date")
        rule.onNodeWithText("Last checked:", substring = true).assertExists()
        // Publishing a newer build after the first check proves that Refresh fetches the release
        // again.
        publish(next)
        click("Refresh")
        waitFor("Update available")
    }

    @Test
    fun aNewerBuildDownloadsAsksForThePermissionAndOpensTheInstaller() {
        publish(next)
        open()
        waitFor("Update available")
        listOf("Required", "• Faster feed", "Size: ${formatBytes(apk.size.toLong())}", "→ 99.0.0 (build $next)")
            .forEach { rule.onNodeWithText(it, substring = true).assertExists() }
        click("Download & Install")
        var request: IntentForResult? = null
        // nextStartedActivityForResult removes the request it returns, so it is read inside the
        // wait and kept in request.
        rule.waitUntil(20_000) { scenario!!.onActivity { request = shadowOf(it).nextStartedActivityForResult }; request != null }
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, request!!.intent.action)
        waitFor("Installation permission required")
        // Clears the activities recorded so far, so the next started activity read is the
        // installer.
        shadowOf(app).clearNextStartedActivities()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // Grants installs in the package manager, then delivers RESULT_OK for the settings
        // request, as returning from the permission screen would.
        scenario!!.onActivity { shadowOf(it).receiveResult(request!!.intent, Activity.RESULT_OK, null) }
        waitFor("Installer opened")
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("${app.packageName}.fileprovider", install.data!!.authority)
        click("Retry install")
        // Retry install must start the installer again with the same file URI.
        assertEquals(install.data, shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun aWrongChecksumDeletesTheFileAndAFailedCheckEndsInTheErrorCard() {
        publish(next, sha256 = "0".repeat(64))
        open()
        waitFor("Update available")
        click("Download & Install")
        waitFor("Checksum mismatch")
        // The mismatched APK must be removed from the app's external Download folder.
        assertTrue(app.getExternalFilesDir("Download")!!.listFiles().orEmpty().none { it.name.endsWith(".apk") })
        click("Try Again")
        waitFor("Update available")
        click("Download & Install")
        waitFor("Checksum mismatch")
        // With the release file gone the server answers 404; the error card may take longer, so 40
        // seconds are allowed.
        File(stubData, "app-version.json").delete()
        click("Refresh")
        waitFor("Server returned 404", 40_000)
        publish(BuildConfig.VERSION_CODE)
        click("Refresh")
        waitFor("You're up to date")
    }

    @Test
    fun aPermissionResultCountsOnlyWhileAwaitingAndRetryReturnsToTheUpdateCard() {
        publish(next)
        val vm = CheckForUpdatesViewModel(TestBackend.repo, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)
        vm.checkForUpdates(playCoreEligible = false)
        val deadline = System.currentTimeMillis() + 10_000
        while (vm.state.value.uiState !is UpdateUiState.UpdateAvailable && System.currentTimeMillis() < deadline) {
            // Idles the main looper, which Robolectric keeps paused, so work posted by the check
            // runs; it polls every 20 ms for up to 10 seconds.
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        val card = vm.state.value.uiState
        assertTrue(card is UpdateUiState.UpdateAvailable)
        // The file is never created; the states only carry it.
        val file = File("update.apk")
        vm.onInstallPermissionResult(true)
        assertEquals(card, vm.state.value.uiState)
        vm.setAwaitingPermission(file)
        vm.onInstallPermissionResult(false)
        assertTrue(vm.state.value.uiState is UpdateUiState.Error)
        vm.onInstallPermissionResult(true)
        assertTrue(vm.state.value.uiState is UpdateUiState.Error)
        vm.retryFromError()
        assertEquals(card, vm.state.value.uiState)
        vm.setAwaitingPermission(file)
        vm.onInstallPermissionResult(true)
        assertEquals(UpdateUiState.ReadyToInstall(file), vm.state.value.uiState)
    }
}
