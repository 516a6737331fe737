/*
 * Unit-tests the two helpers behind the create-post form. canPost decides whether Share may be
 * pressed, and buildBodyContent joins a post type's fields into the stored post text. Both helpers
 * take compose state holders, so the tests wrap plain values in mutableStateOf.
 */
package com.sylerix.native_app.ui.screens.feed

import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CreatePostRulesTest {
    private fun s(v: String = "") = mutableStateOf(v)

    /**
     * The defaults give an empty form with two blank poll options and no images, so each assertion
     * changes only the values it names.
     */
    private fun can(type: String, posting: Boolean = false, chief: String = "", text: String = "", title: String = "",
        question: String = "", options: List<String> = listOf("", ""), images: List<Uri> = emptyList()) =
        canPost(mutableStateOf(posting), s(type), s(chief), s(text), s(title), s(question), mutableStateOf(options), mutableStateOf(images))

    @Test
    fun canPostNeedsEachTypesRequiredFieldAndNoPostInFlight() {
        val image = listOf(Uri.parse("content://test/1"))
        // Whitespace-only text does not count, but an image alone is enough for a general post.
        assertFalse(can("general", text = "  "))
        assertTrue(can("general", images = image))
        assertTrue(can("question", text = "Why?"))
        assertFalse(can("general", posting = true, text = "Hi"))
        // A poll needs a question and at least two non-blank options. Blank options are not
        // counted wherever they sit.
        assertFalse(can("poll", question = "Q?", options = listOf("A", " ", "")))
        assertFalse(can("poll", options = listOf("A", "B")))
        assertTrue(can("poll", question = "Q?", options = listOf("A", "", "B")))
        // A clinical post needs a chief complaint and a research post needs a title. Other fields
        // or images do not make them postable.
        assertFalse(can("clinical", text = "details", images = image))
        assertTrue(can("clinical", chief = "Fever"))
        assertFalse(can("research", text = "summary"))
        assertTrue(can("research", title = "Trial"))
    }

    @Test
    fun bodyHoldsTheTypesLabelledFieldsTrimmedWithoutBlankOnes() {
        // chief, age, gender, findings, diagnosis, text, title, method, key findings, refs, specialty, urgency
        fun body(type: String, vararg v: String): String {
            // Missing trailing values become empty strings, so each case lists fields only up to
            // the last one it uses.
            val f = List(12) { s(v.getOrElse(it) { "" }) }
            return buildBodyContent(s(type), f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11])
        }
        // Values are trimmed and blank fields left out. The free text comes last, without a label,
        // and a field the type does not use, such as title here, is ignored.
        assertEquals("Chief Complaint: Fever\nAge: 40\nDiagnosis: Flu\nSeen today", body("clinical", " Fever ", "40", " ", "", "Flu", "Seen today", "x"))
        assertEquals("Title: Trial\nKey Findings: Works\nReferences: Doe", body("research", "x", "", "", "", "", "", "Trial", "", "Works", "Doe"))
        // A question body adds Urgency, and with Specialty blank it adds no specialty line. A
        // general post keeps only its trimmed text.
        assertEquals("Why?\nUrgency: High", body("question", "", "", "", "", "", "Why?", "", "", "", "", "", "High"))
        assertEquals("Hello", body("general", "x", "", "", "", "", " Hello ", "", "", "", "", "y"))
    }
}
