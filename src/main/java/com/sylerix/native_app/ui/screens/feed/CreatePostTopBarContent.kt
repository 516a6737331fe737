/*
 * Draws the top bar of the post-creation screen: a back button, a centred "New Post" title and a
 * post button. The caller creates the class with a navigation controller, a coroutine scope, a
 * repository and one MutableState holder per form field, so the bar reads the same state as the
 * form and sees its edits. Pressing post starts publishPost in the given scope with every holder
 * passed whole. canPost works out whether the button is enabled, and ShareButtonContent draws its
 * label.
 */
package com.sylerix.native_app.ui.screens.feed

import android.content.Context
import android.net.Uri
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
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.theme.TextPrimary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Header row for [CreatePostScreen] with the back button, the title and the post button. */
internal class CreatePostTopBarContent(
    private val navController: NavController,
    private val scope: CoroutineScope,
    private val repository: RoundsRepository,
    private val context: Context,
    private val snackbarHostState: SnackbarHostState,
    private val posting: MutableState<Boolean>,
    private val selectedPostType: MutableState<String>,
    private val pollQuestion: MutableState<String>,
    private val pollOptions: MutableState<List<String>>,
    private val selectedImageUris: MutableState<List<Uri>>,
    private val chiefComplaint: MutableState<String>,
    private val patientAge: MutableState<String>,
    private val patientGender: MutableState<String>,
    private val clinicalFindings: MutableState<String>,
    private val diagnosis: MutableState<String>,
    private val content: MutableState<String>,
    private val researchTitle: MutableState<String>,
    private val methodology: MutableState<String>,
    private val keyFindings: MutableState<String>,
    private val references: MutableState<String>,
    private val questionSpecialty: MutableState<String>,
    private val questionUrgency: MutableState<String>,
) {
    /**
     * Because invoke is an operator, callers draw the bar by calling the instance like a
     * composable function.
     */
    @Composable
    operator fun invoke() {
        // The lambda is remembered per navController. Ending it with Unit makes its type () ->
        // Unit, because popBackStack returns a Boolean that onClick would not accept.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        // The holders are passed as objects, not values, so publishPost reads what they contain
        // when the coroutine runs. The launched Job is dropped, so a click does not wait for
        // publishing to finish.
        val onPost = remember(scope, repository, context, navController) { { scope.launch { publishPost(repository, context, navController, snackbarHostState, posting, selectedPostType, pollQuestion, pollOptions, selectedImageUris, chiefComplaint, patientAge, patientGender, clinicalFindings, diagnosis, content, researchTitle, methodology, keyFindings, references, questionSpecialty, questionUrgency) }; Unit } }
        // This value is not remembered, so it is worked out again on each recomposition from the
        // current state.
        val enabled = canPost(posting, selectedPostType, chiefComplaint, content, researchTitle, pollQuestion, pollOptions, selectedImageUris)
        // statusBarsPadding comes before height, so the row's total height is the status-bar inset
        // plus 56dp. With a 24dp inset, that is 80dp.
        Row(
            modifier            = Modifier.fillMaxWidth().statusBarsPadding().height(56.dp).padding(horizontal = 8.dp),
            verticalAlignment   = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Back", tint = Color(0xFF0D1B2A)) }
            // weight(1f) gives the title all the width left between the two buttons. The text is
            // centred in that space, not across the whole row.
            Text("New Post", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = TextPrimary, modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
            // Post button
            TextButton(onClick = onPost, enabled = enabled) {
                // The label gets the same eight holders as canPost, so the label and the enabled
                // state come from the same inputs.
                ShareButtonContent(posting, selectedPostType, chiefComplaint, content, researchTitle, pollQuestion, pollOptions, selectedImageUris)
            }
        }
    }
}
