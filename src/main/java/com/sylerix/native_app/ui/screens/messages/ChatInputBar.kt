/*
 * Draws a chat footer row with an attach toggle, a growing text field and one round action button
 * whose job depends on state. The caller owns the text, recording and attach-menu flags; the bar
 * reads them and reports changes only through the `onSet…`/`onShow…` callbacks. The action button
 * either hands the trimmed text to `sendMessage`, asks for the microphone permission, or flips the
 * recording flag. The `sending`, `messages`, `otherUser` and `loading` holders are not read here;
 * they are passed unchanged to `sendMessage`.
 */
package com.sylerix.native_app.ui.screens.messages

import android.Manifest
import android.content.Context
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sylerix.native_app.data.model.Message
import com.sylerix.native_app.data.model.Profile
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.theme.Error
import com.sylerix.native_app.ui.theme.Primary500
import com.sylerix.native_app.ui.theme.Primary600
import com.sylerix.native_app.ui.theme.Slate200
import com.sylerix.native_app.ui.theme.Slate50
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Material 3 input bar: attach button, rounded text field, and a
 * primary (send) / danger (stop) FAB.
 */
@Composable
internal fun ChatInputBar(
    repository: RoundsRepository,
    conversationId: Int,
    otherUserId: String,
    listState: LazyListState,
    context: Context,
    audioPermission: ManagedActivityResultLauncher<String, Boolean>,
    hasAudioPerm: Boolean,
    isRecording: Boolean,
    onSetIsRecording: (Boolean) -> Unit,
    messageText: String,
    onSetMessageText: (String) -> Unit,
    showAttachMenu: Boolean,
    onShowAttachMenu: (Boolean) -> Unit,
    sending: MutableState<Boolean>,
    messages: MutableState<List<Message>>,
    otherUser: MutableState<Profile?>,
    loading: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
) {
    // Recomputed on each recomposition, so `onSend` and the icon choice always agree.
    // Whitespace-only input such as "   " counts as empty, which shows the mic and takes the
    // recording path instead of sending.
    val hasText = messageText.isNotBlank()

    // Sends the typed text, or asks for the microphone permission / toggles recording when empty
    fun onSend() {
        // Branch order matters: any non-blank text is sent even while recording, and the
        // permission check comes before any recording toggle.
        when {
            hasText -> {
                // The trimmed copy is taken before the field is cleared, so "  hi " is sent as
                // "hi" even though `messageText` is about to become empty.
                val text = messageText.trim()
                // Clearing happens before the coroutine starts, so the field empties at once
                // rather than waiting for the send.
                onSetMessageText("")
                coroutineScope.launch {
                    // The same scope that launched this coroutine is also handed to `sendMessage`.
                    sendMessage(repository, conversationId, text, sending, coroutineScope, otherUserId, listState, messages, otherUser, loading)
                }
            }
            // Without permission, a tap only opens the system prompt and recording is not started.
            // The caller's launcher handles the result, and `hasAudioPerm` comes from the caller.
            !hasAudioPerm -> audioPermission.launch(Manifest.permission.RECORD_AUDIO)
            else -> {
                // The new value is derived from the current flag, and the toast below is picked
                // from that new value.
                val recording = !isRecording
                onSetIsRecording(recording)
                if (recording) {
                    Toast.makeText(context, "Recording voice message…", Toast.LENGTH_SHORT).show()
                } else {
                    // Stopping only reports the state change through a toast.
                    Toast.makeText(context, "Voice message saved — send coming soon", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // Bottom alignment keeps both buttons level with the field's last line as it grows up to
    // 140dp, or six lines.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom,
    ) {
        // Attach button
        IconButton(
            onClick = { onShowAttachMenu(!showAttachMenu) },
            modifier = Modifier
                .size(40.dp)
                .align(Alignment.Bottom),
        ) {
            // The icon mirrors `showAttachMenu`: Add when closed, Close when open. The click
            // inverts the flag through the callback.
            Icon(
                imageVector = if (showAttachMenu) Icons.Default.Close else Icons.Default.Add,
                contentDescription = null,
            )
        }

        // Rounded text field
        OutlinedTextField(
            value = messageText,
            onValueChange = { onSetMessageText(it) },
            placeholder = { Text("Message…") },
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 44.dp, max = 140.dp),
            shape = RoundedCornerShape(24.dp),
            maxLines = 6,
            textStyle = TextStyle(fontSize = 15.sp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = Color.White,
                unfocusedContainerColor = Slate50,
                cursorColor = Primary600,
                focusedBorderColor = Primary500,
                unfocusedBorderColor = Slate200,
            ),
        )

        // Keeps a small gap so the action button does not touch the text field's border.
        Spacer(Modifier.width(6.dp))

        // Send / Record button
        FloatingActionButton(
            onClick = { onSend() },
            modifier = Modifier
                .size(44.dp)
                .align(Alignment.Bottom),
            containerColor = if (isRecording) Error else Primary600,
            contentColor = Color.White,
            shape = CircleShape,
            elevation = FloatingActionButtonDefaults.elevation(
                defaultElevation = 2.dp,
            ),
        ) {
            // The icon follows the same precedence as `onSend`. When recording with text typed, it
            // shows Send over a red Error background, and a tap sends.
            Icon(
                imageVector = when {
                    hasText -> Icons.Default.Send
                    isRecording -> Icons.Default.Stop
                    else -> Icons.Default.Mic
                },
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
        }
    }
}
