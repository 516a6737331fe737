/*
 * Checks the opinions feature through the app and the repository on a tall 1000 by 3000 dp screen.
 * openOpinions clears preferences, marks onboarding done, launches MainActivity and taps the
 * Opinions tab; showInList then scrolls the opinion list to a title. The tests cover the sort
 * chips and agree/disagree counts, and the empty state from an unreachable server. They also cover
 * vote toggling at repository level, the detail screen with references and a new comment, and
 * publishing an opinion. Every launched scenario is kept and closed in tearDown, which also signs
 * out.
 */
package com.sylerix.native_app.ui.screens.opinions

import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.AnnotatedString
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sylerix.native_app.MainActivity
import com.sylerix.native_app.TestBackend
import com.sylerix.native_app.data.model.Reference
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.data.repository.fetchOpinions
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1000dp-h3000dp")
class OpinionsTest {
    // Effects resume on the main thread, as on a device, not on the network's.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createEmptyComposeRule(StandardTestDispatcher())
    private val repo = TestBackend.repo
    private val tag = UUID.randomUUID().toString().take(8)
    /**
     * The scrollable opinion list: a node with a scroll-to action that does not contain the Latest
     * chip, which rules out the scrollable row of sort chips.
     */
    private val list = hasScrollToNodeAction() and !hasAnyDescendant(hasText("Latest"))

    /**
     * Holds every launched activity, so tearDown can close each one.
     */
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    private fun launch() = ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }

    @After
    fun tearDown() {
        scenarios.forEach { it.close() }
        TestBackend.signOut()
    }

    private fun waitFor(m: SemanticsMatcher) =
        rule.waitUntil(15_000) { rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Reads the opinion with this title from the Latest sort, and throws if none has it.
     */
    private fun opinion(title: String) = runBlocking { repo.fetchOpinions("latest").first { it.title == title } }

    /** Starts the app signed in and opens the Opinions tab. */
    private fun openOpinions(): ActivityScenario<MainActivity> {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Clears the preferences first, then sets only the onboarding flag, so the app starts past
        // onboarding with nothing else left in them.
        TestBackend.clearPrefs(context)
        context.getSharedPreferences("rounds_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_complete", true).commit()
        val scenario = launch()
        waitFor(hasText("Opinions"))
        // More than one node can read "Opinions", and the first one is tapped.
        rule.onAllNodes(hasText("Opinions")).onFirst().performClick()
        // The Most Discussed chip shows that the Opinions screen is up.
        waitFor(hasText("Most Discussed"))
        return scenario
    }

    private fun showInList(title: String) {
        // Idles first so the list reflects the last tap, then waits for at least one card labelled
        // Opinion.
        rule.waitForIdle()
        waitFor(list and hasAnyDescendant(hasText("Opinion")))
        // Fails if no item with this title can be scrolled to.
        rule.onNode(list).performScrollToNode(hasText(title))
    }

    /**
     * Waits until the clickable children of the card holding the title read exactly [agree,
     * disagree]; after one agree tap that is ["1", "0"].
     */
    private fun votes(title: String, agree: String, disagree: String) = rule.waitUntil(15_000) {
        rule.onAllNodes(hasClickAction() and hasParent(hasText(title))).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].single().text } == listOf(agree, disagree)
    }

    @Test
    fun listLoadsForEachSortAndAgreeDisagreeChangeTheCounts() {
        val older = "Older $tag"
        val newer = "Newer $tag"
        TestBackend.newUser("Dr Alpha")
        runBlocking { repo.createOpinion(older, "Text A", "Cardiology", emptyList()) }
        TestBackend.newUser("Dr Beta")
        runBlocking { repo.createOpinion(newer, "Text B", null, emptyList()) }
        openOpinions()

        val sorts = listOf("Most Discussed", "Most Agreed", "Most Disagreed", "Latest")
        // Left edges of the four chips. They equal their sorted copy only when the chips run left
        // to right in this order.
        val lefts = sorts.map { rule.onNode(hasText(it) and hasClickAction()).fetchSemanticsNode().boundsInRoot.left }
        assertEquals(lefts.sorted(), lefts)
        // Each sort is tapped in turn, and each must still list the older opinion.
        for (sort in sorts) {
            rule.onNode(hasText(sort) and hasClickAction()).performClick()
            showInList(older)
        }
        // Latest: the newest opinion is the first card.
        assertTrue(rule.onAllNodes(hasText("Opinion")).onFirst().fetchSemanticsNode().config[SemanticsProperties.Text].any { it.text == newer })

        val voteButtons = hasClickAction() and hasParent(hasText(older))
        // The first button is agree and the second is disagree. Agree gives 1/0, a second agree
        // takes it back to 0/0, and disagree then gives 0/1.
        votes(older, "0", "0")
        rule.onAllNodes(voteButtons)[0].performClick()
        votes(older, "1", "0")
        rule.onAllNodes(voteButtons)[0].performClick()
        votes(older, "0", "0")
        rule.onAllNodes(voteButtons)[1].performClick()
        votes(older, "0", "1")
    }

    @Test
    fun emptyListShowsItsEmptyState() {
        // A server that can't be reached gives the screen an empty list.
        val offline = RoundsRepository(createSupabaseClient("http://127.0.0.1:9", "key") { install(Postgrest) })
        // The screen is set straight onto the activity with the offline repository, without going
        // through the app's navigation.
        launch().onActivity { it.setContent { OpinionsScreen(rememberNavController(), offline) } }
        waitFor(hasText("No opinions yet"))
    }

    @Test
    fun voteAgainTakesItBackAndTheOtherVoteReplacesIt() = runBlocking {
        val title = "Votes $tag"
        TestBackend.newUser()
        repo.createOpinion(title, "Body", null, emptyList())
        val id = opinion(title).id
        // The first user agrees, then a second user agrees too, giving 2 up and 0 down.
        repo.voteOnOpinion(id, 1)
        TestBackend.newUser()
        repo.voteOnOpinion(id, 1)
        assertEquals(2 to 0, opinion(title).let { it.upvotes to it.downvotes })
        // Switching to disagree moves the second user's vote, giving 1 up and 1 down, and that
        // user's userVote becomes -1.
        repo.voteOnOpinion(id, -1)
        assertEquals(1 to 1, opinion(title).let { it.upvotes to it.downvotes })
        assertEquals(-1, repo.fetchOpinion(id)?.userVote)
        // Casting the same vote again withdraws it, giving 1 up and 0 down, and userVote becomes
        // null.
        repo.voteOnOpinion(id, -1)
        assertEquals(1 to 0, opinion(title).let { it.upvotes to it.downvotes })
        assertNull(repo.fetchOpinion(id)?.userVote)
    }

    @Test
    fun detailShowsReferencesAndCommentsAndPostsAComment() {
        val title = "Detail $tag"
        TestBackend.newUser("Dr Alpha")
        runBlocking {
            // Dr Alpha writes the opinion with one labelled reference and its first comment; Dr
            // Beta then views it.
            repo.createOpinion(title, "Body", null, listOf(Reference("https://ref.example/1", "Guideline $tag")))
            repo.addOpinionComment(opinion(title).id, "First $tag")
        }
        TestBackend.newUser("Dr Beta")
        openOpinions()
        showInList(title)
        rule.onNode(hasText(title)).performClick()
        // The header counts the one seeded comment.
        waitFor(hasText("Comments (1)"))
        rule.onNode(hasText("Guideline $tag")).assertExists()
        rule.onNode(hasText("First $tag")).assertExists()

        // The comment box is the only text field on the detail screen.
        rule.onNode(hasSetTextAction()).performTextInput("Reply $tag")
        rule.onNode(hasText("Post") and hasClickAction()).performClick()
        // Matches the posted reply as plain text, not the field it was typed into. The header then
        // reads Comments (2) and the field is empty.
        waitFor(hasText("Reply $tag") and !hasSetTextAction())
        waitFor(hasText("Comments (2)"))
        rule.onNode(hasSetTextAction()).assert(SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("")))
    }

    @Test
    fun shareYourOpinionPublishesWithItsReferences() {
        val title = "Posted $tag"
        TestBackend.newUser()
        openOpinions()
        rule.onNode(hasText("Share Your Opinion") and hasClickAction()).performClick()
        waitFor(hasText("Publish"))
        // Each field is found by its label, because the label is part of the field's text.
        rule.onNode(hasSetTextAction() and hasText("Title")).performTextInput(title)
        rule.onNode(hasSetTextAction() and hasText("Your opinion")).performTextInput("Body")
        rule.onNode(hasSetTextAction() and hasText("Specialty tag")).performTextInput("Neurology")
        // Adds two references, each with a URL and a label.
        for (n in 1..2) {
            rule.onNode(hasSetTextAction() and hasText("Reference URL")).performTextInput("https://ref.example/$n")
            rule.onNode(hasSetTextAction() and hasText("Reference label (optional)")).performTextInput("Ref $n")
            rule.onNode(hasText("Add reference")).performClick()
        }
        // Matches nodes with no text, description or editable text, which is the bare icon button.
        // Tapping the first one removes the first reference.
        val unlabelled = SemanticsMatcher("unlabelled") { n ->
            listOf(SemanticsProperties.Text, SemanticsProperties.ContentDescription, SemanticsProperties.EditableText).none { it in n.config }
        }
        rule.onAllNodes(hasClickAction() and unlabelled)[0].performClick()
        rule.onNode(hasText("Ref 1")).assertDoesNotExist()
        rule.onNode(hasText("Publish")).performClick()

        showInList(title)
        // The server copy keeps the specialty tag and holds only the second reference.
        val posted = opinion(title)
        assertEquals("Neurology", posted.specialtyTag)
        assertEquals(listOf(Reference("https://ref.example/2", "Ref 2")), posted.references)
    }
}
