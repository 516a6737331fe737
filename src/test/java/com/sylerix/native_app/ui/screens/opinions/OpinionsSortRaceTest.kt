package com.sylerix.native_app.ui.screens.opinions

import androidx.activity.compose.setContent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import com.sylerix.native_app.MainActivity
import com.sylerix.native_app.data.repository.RoundsRepository
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The opinions list against a server that answers out of order. A class of its own, so it starts
 * in a JVM of its own: on a slow machine, after OpinionsTest's detail test, Compose could stay busy
 * before this test began.
 */
@RunWith(AndroidJUnit4::class)
class OpinionsSortRaceTest {
    // Effects resume on the main thread, as on a device, not on the network's.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createEmptyComposeRule(StandardTestDispatcher())
    private val tag = UUID.randomUUID().toString().take(8)

    private fun waitFor(m: SemanticsMatcher) =
        rule.waitUntil(15_000) { rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun anEarlierSortAnsweredLastDoesNotReplaceTheSelectedSortsList() {
        // A server that answers the first load (Most Discussed) after the Latest tap's answer.
        val slowAnswered = CountDownLatch(1)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            executor = Executors.newCachedThreadPool()
            createContext("/") { ex ->
                val slow = "comment_count" in ex.requestURI.query.orEmpty()
                if (slow) Thread.sleep(1_500)
                val body = "[{\"id\":1,\"title\":\"${if (slow) "Slow" else "Fast"} $tag\"}]".toByteArray()
                ex.responseHeaders.add("Content-Type", "application/json")
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
                if (slow) slowAnswered.countDown()
            }
            start()
        }
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        try {
            val slowFirst = RoundsRepository(createSupabaseClient("http://127.0.0.1:${server.address.port}", "key") { install(Postgrest) })
            scenario.onActivity { it.setContent { OpinionsScreen(rememberNavController(), slowFirst) } }
            waitFor(hasText("Latest") and hasClickAction())
            rule.onNode(hasText("Latest") and hasClickAction()).performClick()
            waitFor(hasText("Fast $tag"))
            assertTrue(slowAnswered.await(15, TimeUnit.SECONDS))
            // Gives the slow answer time to reach the screen.
            runCatching { rule.waitUntil(3_000) { rule.onAllNodes(hasText("Slow $tag")).fetchSemanticsNodes().isNotEmpty() } }
            rule.onNode(hasText("Fast $tag")).assertExists()
            rule.onNode(hasText("Slow $tag")).assertDoesNotExist()
        } finally {
            scenario.close()
            server.stop(0)
        }
    }
}
