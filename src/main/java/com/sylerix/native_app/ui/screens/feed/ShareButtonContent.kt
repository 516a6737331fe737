/*
 * Draws the label inside the share action's row: a small spinner while a publish is running,
 * otherwise a "Share" text. The text's opacity shows whether canPost accepts the current form. It
 * only reads the MutableState holders it shares with the composer, so it recomposes whenever any
 * of them changes.
 */
package com.sylerix.native_app.ui.screens.feed

import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sylerix.native_app.ui.theme.Primary600

@Composable
internal fun RowScope.ShareButtonContent(
    posting: MutableState<Boolean>,
    selectedType: MutableState<String>,
    chiefComplaint: MutableState<String>,
    caseContent: MutableState<String>,
    researchTitle: MutableState<String>,
    pollQuestion: MutableState<String>,
    pollOptions: MutableState<List<String>>,
    selectedImageUris: MutableState<List<Uri>>,
) {
    // Checked before canPost, so the spinner replaces the label entirely while posting is true.
    if (posting.value) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Primary600, strokeWidth = 2.dp)
    } else {
        // canPost is handed posting as well, though in this branch it is always false. The result
        // only dims the text; this composable attaches no click handling.
        val enabled: Boolean =
            canPost(
                posting = posting,
                selectedType = selectedType,
                chiefComplaint = chiefComplaint,
                caseContent = caseContent,
                researchTitle = researchTitle,
                pollQuestion = pollQuestion,
                pollOptions = pollOptions,
                selectedImageUris = selectedImageUris,
            )
        // The not-ready state keeps Primary600 at 40% alpha rather than switching to another
        // colour.
        Text(text = "Share", color = if (enabled) Primary600 else Primary600.copy(alpha = 0.4f), fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}
