/*
 * Builds and publishes a new opinion from a form with a title, the content, an optional specialty
 * tag and a list of references added one at a time. Each field is held in remembered state.
 * References pile up in a list state that ReferenceRow also receives. Publish runs
 * repo.createOpinion in a coroutine. On success it leaves the screen with popBackStack; on failure
 * it keeps the form and shows the exception message.
 */
package com.sylerix.native_app.ui.screens.opinions

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.sylerix.native_app.R
import com.sylerix.native_app.data.model.Reference
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.theme.BackgroundWhite
import com.sylerix.native_app.ui.theme.DarkGreen
import com.sylerix.native_app.ui.theme.Error
import com.sylerix.native_app.ui.theme.Primary700
import com.sylerix.native_app.ui.theme.TextPrimary

import kotlinx.coroutines.launch

@Composable
fun PostOpinionScreen(navController: NavController, repo: RoundsRepository) {
    val scope = rememberCoroutineScope()
    var title by remember { mutableStateOf("") }
    var content by remember { mutableStateOf("") }
    var specialtyTag by remember { mutableStateOf("") }
    // The references list is kept as a MutableState object, not a delegate, so the holder itself
    // can be passed to ReferenceRow.
    val references = remember { mutableStateOf<List<Reference>>(emptyList()) }
    var refUrl by remember { mutableStateOf("") }
    var refLabel by remember { mutableStateOf("") }
    var publishing by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = {
            Row(modifier = Modifier.padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { navController.popBackStack() }) {
                    Icon(painterResource(R.drawable.ic_arrow_back), "Back", tint = TextPrimary)
                }
                Text("Share Your Opinion", color = TextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
        },
        containerColor = BackgroundWhite,
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
        ) {
            OutlinedTextField(title, { title = it }, label = { Text("Title") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            Spacer(modifier = Modifier.height(12.dp))
            OutlinedTextField(content, { content = it }, label = { Text("Your opinion") }, minLines = 5, modifier = Modifier.fillMaxWidth())
            Spacer(modifier = Modifier.height(12.dp))
            OutlinedTextField(specialtyTag, { specialtyTag = it }, label = { Text("Specialty tag") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            Spacer(modifier = Modifier.height(16.dp))
            Text("References", color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            // Each added reference is drawn by ReferenceRow with its position and the shared list
            // holder.
            references.value.forEachIndexed { index, ref -> ReferenceRow(ref, index, references) }
            OutlinedTextField(refUrl, { refUrl = it }, label = { Text("Reference URL") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(refLabel, { refLabel = it }, label = { Text("Reference label (optional)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            // The add button builds a new list rather than changing the old one, so the state
            // change recomposes the screen. The url is trimmed, and a blank label becomes null. A
            // label of three spaces is stored as null. Duplicate urls are accepted.
            TextButton(
                onClick = {
                    references.value = references.value + Reference(refUrl.trim(), refLabel.trim().ifBlank { null })
                    refUrl = ""
                    refLabel = ""
                },
                enabled = refUrl.isNotBlank(),
            ) { Text("Add reference", color = Primary700) }
            // The error from the last failed publish stays shown until the next attempt clears it.
            error?.let { Text(it, color = Error, fontSize = 13.sp) }
            Spacer(modifier = Modifier.height(16.dp))
            Button(
                onClick = {
                    scope.launch {
                        // The spinner and the cleared error are set inside the coroutine, before
                        // createOpinion is called.
                        publishing = true
                        error = null
                        try {
                            // A blank specialty tag is sent as null. The title and content are
                            // trimmed, and the references list is sent as it stands.
                            repo.createOpinion(title.trim(), content.trim(), specialtyTag.trim().ifBlank { null }, references.value)
                            // The screen is popped only when createOpinion returns without
                            // throwing.
                            navController.popBackStack()
                        } catch (e: Exception) {
                            // An exception with no message falls back to the fixed text.
                            error = e.message ?: "Failed to publish opinion"
                        } finally {
                            publishing = false
                        }
                    }
                },
                enabled = title.isNotBlank() && content.isNotBlank() && !publishing,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(28.dp),
                colors = ButtonDefaults.buttonColors(containerColor = DarkGreen),
            ) {
                // The 18 dp white spinner replaces the label while publishing.
                if (publishing) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                } else {
                    Text("Publish", fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
