/*
 * Draws the comment-entry bar of an opinion detail view, with a text field and a post button. The
 * class keeps no state of its own: it reads and writes the MutableState handles its caller passes
 * in, so recomposition follows whatever those states hold. Typing writes into commentText.
 * Pressing the button launches postOpinionComment in the supplied scope and passes it the
 * repository, the id and every state handle. The button is enabled only while the text is
 * non-blank and posting is false.
 */
package com.sylerix.native_app.ui.screens.opinions

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.sylerix.native_app.data.model.Opinion
import com.sylerix.native_app.data.model.OpinionComment
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.theme.CardBorder
import com.sylerix.native_app.ui.theme.DarkGreen
import com.sylerix.native_app.ui.theme.Primary700
import com.sylerix.native_app.ui.theme.Slate50

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every field is supplied by the caller, so values written here are seen by anyone holding the
 * same MutableState objects.
 */
internal class OpinionDetailSurface(
    private val scope: CoroutineScope,
    private val repo: RoundsRepository,
    private val opinionId: Int,
    private val commentText: MutableState<String>,
    private val posting: MutableState<Boolean>,
    private val opinion: MutableState<Opinion?>,
    private val comments: MutableState<List<OpinionComment>>,
    private val loading: MutableState<Boolean>,
) {
    /**
     * As an operator, invoke lets an instance be called like a composable function.
     */
    @Composable
    operator fun invoke() {
        Surface(color = Color.White, shadowElevation = 4.dp) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the field whatever width remains after the spacer and button;
                // maxLines = 3 caps its visible height.
                OutlinedTextField(
                    value = commentText.value,
                    onValueChange = { commentText.value = it },
                    placeholder = { Text("Write a comment…") },
                    maxLines = 3,
                    shape = RoundedCornerShape(20.dp),
                    modifier = Modifier.weight(1f),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = Primary700,
                        unfocusedBorderColor = CardBorder,
                        focusedContainerColor = Slate50,
                        unfocusedContainerColor = Slate50,
                    ),
                )
                Spacer(modifier = Modifier.width(10.dp))
                // remember keeps one lambda across recompositions and rebuilds it only when scope,
                // repo or opinionId changes.
                val postAction: () -> Unit = remember(scope, repo, opinionId) {
                    {
                        // The post runs in the caller's scope, so its lifetime follows that scope
                        // rather than this composition.
                        scope.launch { postOpinionComment(repo, opinionId, posting, commentText, scope, opinion, comments, loading) }
                    }
                }
                // For example, text of only spaces keeps the button disabled, and while posting is
                // true further taps cannot start another post.
                Button(
                    onClick = postAction,
                    enabled = commentText.value.isNotBlank() && !posting.value,
                    shape = RoundedCornerShape(20.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = DarkGreen),
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 10.dp),
                ) { postButtonText(posting) }
            }
        }
    }
}
