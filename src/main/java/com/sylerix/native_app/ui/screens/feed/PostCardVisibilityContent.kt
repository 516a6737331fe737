/*
 * Renders the comment section of a feed post card: a divider, a spinner while comments load, up to
 * five comments, a link counting the rest, and a row for writing a new comment. All state arrives
 * through the constructor as MutableState holders, so this section reads and writes the same
 * loading flag, comment list and draft text as the code that created it, and it recomposes
 * whenever any of them change. Typing writes straight into the shared draft. Pressing send
 * launches sendCommentBody on the supplied scope with the repository, post, refresh callback,
 * draft and comment list.
 */
package com.sylerix.native_app.ui.screens.feed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.sylerix.native_app.data.model.Comment
import com.sylerix.native_app.data.model.Post
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.theme.Primary100
import com.sylerix.native_app.ui.theme.Primary200
import com.sylerix.native_app.ui.theme.Primary500
import com.sylerix.native_app.ui.theme.Primary600
import com.sylerix.native_app.ui.theme.Slate100
import com.sylerix.native_app.ui.theme.TextPrimary
import com.sylerix.native_app.ui.theme.TextSecondary
import com.sylerix.native_app.ui.theme.TextTertiary
import com.sylerix.native_app.util.timeAgo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keeps no state of its own beyond these references, so two instances built from the same
 * MutableState objects show and edit the same comments and draft.
 */
class PostCardVisibilityContent(
    private val loadingComments: MutableState<Boolean>,
    private val comments: MutableState<List<Comment>>,
    private val scope: CoroutineScope,
    private val repository: RoundsRepository,
    private val post: Post,
    private val onRefresh: () -> Unit,
    private val commentText: MutableState<String>
) {
    /**
     * Reads loadingComments, comments and commentText during composition, so a write to any of
     * them, whether from this section or from elsewhere, redraws it.
     */
    @Composable
    fun ContentComposable(
        animatedVisibilityScope: AnimatedVisibilityScope
    ) {
        Column(
            modifier = Modifier.padding(top = 6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            HorizontalDivider(thickness = 0.5.dp, color = Color(0xFFEEF0F3))
            Spacer(Modifier.height(10.dp))

            // The spinner depends only on the loading flag, so a reload with comments already
            // present shows the spinner above the existing comments rather than replacing them.
            if (loadingComments.value) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(14.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        color = Primary500,
                        strokeWidth = 2.dp
                    )
                }
            }

            // The empty message needs loading to be false, so an empty list that is still loading
            // shows only the spinner, never both.
            if (comments.value.isEmpty() && !loadingComments.value) {
                Text(
                    text = "No comments yet. Be the first!",
                    modifier = Modifier
                        .padding(vertical = 10.dp)
                        .fillMaxWidth(),
                    color = TextTertiary,
                    fontSize = 12.5.sp,
                    textAlign = TextAlign.Center
                )
            }

            // Only the first five comments are drawn. With 8 comments, items 0 to 4 appear and the
            // other 3 are counted by the button below. On a list shorter than five, take returns
            // every item.
            comments.value.take(5).forEach { c ->
                Row(
                    modifier = Modifier.padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Avatar
                    Box(
                        modifier = Modifier
                            .size(30.dp)
                            .clip(CircleShape)
                            .background(Slate100),
                        contentAlignment = Alignment.Center
                    ) {
                        // A null profile or avatarUrl gives a null model. The Slate100 circle
                        // behind it is then what remains visible.
                        AsyncImage(
                            model = c.profiles?.avatarUrl,
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxSize()
                                .clip(CircleShape),
                            contentScale = ContentScale.Crop
                        )
                    }

                    Spacer(Modifier.width(8.dp))

                    // weight(1f) gives the bubble all the row width left after the 30dp avatar and
                    // 8dp spacer, so long content wraps inside the bubble instead of running past
                    // the edge.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .background(Color(0xFFF5F6F8), RoundedCornerShape(12.dp))
                            .padding(horizontal = 10.dp, vertical = 8.dp)
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // A comment with no profile, or a profile whose fullName is null, is
                            // labelled "User".
                            Text(
                                text = c.profiles?.fullName ?: "User",
                                color = TextPrimary,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                            Spacer(Modifier.width(6.dp))
                            // The relative time comes from timeAgo applied to the raw createdAt
                            // value and is shown exactly as returned.
                            Text(
                                text = timeAgo(c.createdAt),
                                color = TextTertiary,
                                fontSize = 10.5.sp
                            )
                        }
                        Spacer(Modifier.height(2.dp))
                        Text(
                            text = c.content,
                            color = TextPrimary,
                            fontSize = 12.5.sp,
                            lineHeight = 17.sp
                        )
                        Spacer(Modifier.height(4.dp))
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            Text(
                                "Like",
                                modifier = Modifier.clickable { },
                                color = TextSecondary,
                                fontSize = 10.5.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                            Spacer(Modifier.width(14.dp))
                            Text(
                                "Reply",
                                modifier = Modifier.clickable { },
                                color = TextSecondary,
                                fontSize = 10.5.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                }
            }

            // The count is the total minus the five already shown: 12 comments give "View 7 more
            // comments". With exactly five, 5 > 5 is false and the button stays hidden.
            if (comments.value.size > 5) {
                TextButton(
                    onClick = {},
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                ) {
                    Text(
                        text = "View ${comments.value.size - 5} more comments",
                        color = Primary600,
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }

            // ── Comment Input ─────────────────
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The avatar beside the input is a fixed person icon on a gradient, not an image
                // loaded for any user.
                Box(
                    modifier = Modifier
                        .size(30.dp)
                        .clip(CircleShape)
                        .background(Brush.linearGradient(listOf(Primary200, Primary100))),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Default.Person,
                        contentDescription = null,
                        tint = Primary600,
                        modifier = Modifier.size(16.dp)
                    )
                }
                Spacer(Modifier.width(8.dp))
                // Each keystroke is written into the shared commentText, so the draft survives
                // recomposition and is the same holder later handed to sendCommentBody. weight(1f)
                // lets the field take the space between the avatar and the send button.
                OutlinedTextField(
                    value = commentText.value,
                    onValueChange = { commentText.value = it },
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 38.dp),
                    placeholder = { Text("Write a comment...", fontSize = 12.5.sp) },
                    textStyle = TextStyle(fontSize = 12.5.sp),
                    singleLine = true,
                    shape = RoundedCornerShape(20.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        unfocusedBorderColor = Color(0xFFE2E6EA),
                        focusedBorderColor = Primary500,
                        unfocusedContainerColor = Color(0xFFF5F6F8),
                        focusedContainerColor = Color(0xFFF5F6F8)
                    )
                )
                Spacer(Modifier.width(6.dp))

                // Send Button handler
                val canSend = commentText.value.isNotBlank()
                // canSend is read from the draft during composition, and since typing recomposes
                // this row, the value is current for each click. A draft of only spaces counts as
                // blank, so it leaves the button disabled with the grey background. The check
                // inside onClick repeats what the enabled flag already enforces.
                IconButton(
                    onClick = {
                        if (canSend) {
                            // The send runs in a coroutine on the supplied scope, so the click
                            // handler returns at once. The draft and comment list are passed as
                            // MutableState holders, which lets sendCommentBody both read them and
                            // write to them.
                            scope.launch {
                                sendCommentBody(repository, post, onRefresh, commentText, comments)
                            }
                        }
                    },
                    modifier = Modifier
                        .size(34.dp)
                        .background(
                            color = if (canSend) Primary600 else Color(0xFFE2E6EA),
                            shape = CircleShape
                        ),
                    enabled = canSend
                ) {
                    // The icon is given the same canSend flag that picks the button's background
                    // colour, so the two change together.
                    SendIconContent(canSend)
                }
            }
        }
    }
}
