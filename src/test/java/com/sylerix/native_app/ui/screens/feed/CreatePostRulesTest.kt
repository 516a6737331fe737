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
    private fun can(
        type: String, posting: Boolean = false, chief: String = "", text: String = "", title: String = "",
        question: String = "", options: List<String> = listOf("", ""), images: List<Uri> = emptyList(),
    ) = canPost(
        mutableStateOf(posting), mutableStateOf(type), mutableStateOf(chief), mutableStateOf(text),
        mutableStateOf(title), mutableStateOf(question), mutableStateOf(options), mutableStateOf(images),
    )

    private fun body(type: String, vararg fields: Pair<String, String>): String {
        val f = fields.toMap().mapValues { mutableStateOf(it.value) }.withDefault { mutableStateOf("") }
        return buildBodyContent(
            mutableStateOf(type), f.getValue("chief"), f.getValue("age"), f.getValue("gender"), f.getValue("findings"),
            f.getValue("diagnosis"), f.getValue("text"), f.getValue("title"), f.getValue("methodology"),
            f.getValue("keyFindings"), f.getValue("references"), f.getValue("specialty"), f.getValue("urgency"),
        )
    }

    @Test
    fun canPostNeedsEachTypesRequiredFieldAndNoPostInFlight() {
        val image = listOf(Uri.parse("content://test/1"))
        assertFalse(can("general", text = "  "))
        assertTrue(can("general", images = image))
        assertTrue(can("question", text = "Why?"))
        assertFalse(can("general", posting = true, text = "Hi"))
        assertFalse(can("poll", question = "Q?", options = listOf("A", " ", "")))
        assertFalse(can("poll", options = listOf("A", "B")))
        assertTrue(can("poll", question = "Q?", options = listOf("A", "", "B")))
        assertFalse(can("clinical", text = "details", images = image))
        assertTrue(can("clinical", chief = "Fever"))
        assertFalse(can("research", text = "summary"))
        assertTrue(can("research", title = "Trial"))
    }

    @Test
    fun bodyHoldsTheTypesLabelledFieldsTrimmedWithoutBlankOnes() {
        assertEquals(
            "Chief Complaint: Fever\nAge: 40\nDiagnosis: Flu\nSeen today",
            body("clinical", "chief" to " Fever ", "age" to "40", "gender" to " ", "diagnosis" to "Flu", "text" to "Seen today", "title" to "x"),
        )
        assertEquals(
            "Title: Trial\nKey Findings: Works\nReferences: Doe 2020",
            body("research", "title" to "Trial", "keyFindings" to "Works", "references" to "Doe 2020", "chief" to "x"),
        )
        assertEquals("Why?\nUrgency: High", body("question", "text" to "Why?", "urgency" to "High"))
        assertEquals("Hello", body("general", "text" to " Hello ", "chief" to "x", "specialty" to "y"))
    }
}
