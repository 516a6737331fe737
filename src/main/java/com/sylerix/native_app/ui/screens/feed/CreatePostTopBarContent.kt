package com.sylerix.native_app.ui.screens.feed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sylerix.native_app.ui.theme.TextPrimary
import kotlinx.coroutines.launch

/** Header row for [CreatePostScreen] with the back button, the title and the post button. */
internal class CreatePostTopBarContent(
    private val navController: androidx.navigation.NavController,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val repository: com.sylerix.native_app.data.repository.RoundsRepository,
    private val context: android.content.Context,
    private val snackbarHostState: androidx.compose.material3.SnackbarHostState,
    private val posting: androidx.compose.runtime.MutableState<Boolean>,
    private val selectedPostType: androidx.compose.runtime.MutableState<String>,
    private val pollQuestion: androidx.compose.runtime.MutableState<String>,
    private val pollOptions: androidx.compose.runtime.MutableState<List<String>>,
    private val selectedImageUris: androidx.compose.runtime.MutableState<List<android.net.Uri>>,
    private val chiefComplaint: androidx.compose.runtime.MutableState<String>,
    private val patientAge: androidx.compose.runtime.MutableState<String>,
    private val patientGender: androidx.compose.runtime.MutableState<String>,
    private val clinicalFindings: androidx.compose.runtime.MutableState<String>,
    private val diagnosis: androidx.compose.runtime.MutableState<String>,
    private val content: androidx.compose.runtime.MutableState<String>,
    private val researchTitle: androidx.compose.runtime.MutableState<String>,
    private val methodology: androidx.compose.runtime.MutableState<String>,
    private val keyFindings: androidx.compose.runtime.MutableState<String>,
    private val references: androidx.compose.runtime.MutableState<String>,
    private val questionSpecialty: androidx.compose.runtime.MutableState<String>,
    private val questionUrgency: androidx.compose.runtime.MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // popBackStack returns a Boolean, so Unit is added to make this a () -> Unit for onClick.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        // Only these four are remember keys. The state holders are passed as objects, so the
        // submit reads their values when the tap happens. The trailing Unit drops the launched Job
        // so the lambda fits onClick.
        val onPost = remember(scope, repository, context, navController) { { scope.launch { publishPost(repository, context, navController, snackbarHostState, posting, selectedPostType, pollQuestion, pollOptions, selectedImageUris, chiefComplaint, patientAge, patientGender, clinicalFindings, diagnosis, content, researchTitle, methodology, keyFindings, references, questionSpecialty, questionUrgency) }; Unit } }
        // This is not remembered, so it is worked out again on every run of invoke and follows the
        // current field and posting state.
        val enabled = canPost(posting, selectedPostType, chiefComplaint, content, researchTitle, pollQuestion, pollOptions, selectedImageUris)
        // statusBarsPadding comes before height, so the bar is the status bar inset plus a full
        // 56dp. In the other order the inset would take space from inside the 56dp.
        Row(
            modifier            = Modifier.fillMaxWidth().statusBarsPadding().height(56.dp).padding(horizontal = 8.dp),
            verticalAlignment   = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Back", tint = Color(0xFF0D1B2A)) }
            // weight(1f) gives the title all the space left between the two buttons. It is centred
            // in that gap, which matches the screen centre only when both buttons are the same
            // width.
            Text("New Post", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = TextPrimary, modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
            // Post button
            TextButton(onClick = onPost, enabled = enabled) {
                ShareButtonContent(posting, selectedPostType, chiefComplaint, content, researchTitle, pollQuestion, pollOptions, selectedImageUris)
            }
        }
    }
}
