/*
 * Shows one opinion with its references, its agree and disagree counts and its comments. A bottom
 * bar comes from OpinionDetailSurface. The screen creates the state holders for the opinion, the
 * comments, loading, the comment text and posting, and passes the same objects to
 * loadOpinionDetail, postOpinionComment and the bottom bar. loadOpinionDetail is the one refresh
 * path: the first load, each vote and a successful comment post all call it to refetch the opinion
 * and its comments from the repository.
 */
package com.sylerix.native_app.ui.screens.opinions

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.sylerix.native_app.R
import com.sylerix.native_app.data.model.Opinion
import com.sylerix.native_app.data.model.OpinionComment
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.theme.AgreeGreen
import com.sylerix.native_app.ui.theme.BackgroundWhite
import com.sylerix.native_app.ui.theme.CardBorder
import com.sylerix.native_app.ui.theme.DisagreeRed
import com.sylerix.native_app.ui.theme.OpinionBadgeBg
import com.sylerix.native_app.ui.theme.OpinionBadgeBorder
import com.sylerix.native_app.ui.theme.OpinionBadgeText
import com.sylerix.native_app.ui.theme.Primary600
import com.sylerix.native_app.ui.theme.Primary700
import com.sylerix.native_app.ui.theme.TextPrimary
import com.sylerix.native_app.ui.theme.TextSecondary
import com.sylerix.native_app.ui.theme.TextTertiary
import com.sylerix.native_app.util.timeAgo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun OpinionDetailScreen(navController: NavController, repo: RoundsRepository, opinionId: Int) {
    val scope = rememberCoroutineScope()
    // The holders are kept as MutableState objects, not delegated properties, so the helpers below
    // can write to them and the screen recomposes.
    val opinion = remember { mutableStateOf<Opinion?>(null) }
    val comments = remember { mutableStateOf<List<OpinionComment>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val commentText = remember { mutableStateOf("") }
    val posting = remember { mutableStateOf(false) }
    val uriHandler = LocalUriHandler.current

    // The effect is keyed on opinionId, so the load runs again when the id changes. The fetch
    // itself is launched in scope, not in the effect's own coroutine.
    LaunchedEffect(opinionId) { loadOpinionDetail(scope, repo, opinionId, opinion, comments, loading) }

    Scaffold(
        topBar = {
            Row(modifier = Modifier.padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { navController.popBackStack() }) {
                    Icon(painterResource(R.drawable.ic_arrow_back), "Back", tint = TextPrimary)
                }
                Text("Opinion", color = TextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
        },
        bottomBar = { OpinionDetailSurface(scope, repo, opinionId, commentText, posting, opinion, comments, loading)() },
        containerColor = BackgroundWhite,
    ) { padding ->
        val op = opinion.value
        // Loading is checked first, so the spinner covers the first fetch. loadOpinionDetail never
        // sets loading back to true, so later reloads keep the current content on screen.
        if (loading.value) {
            Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Primary600)
            }
        } else if (op == null) {
            Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text("Opinion not found", color = TextSecondary)
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
                item {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Surface(shape = RoundedCornerShape(10.dp), color = OpinionBadgeBg, border = BorderStroke(1.dp, OpinionBadgeBorder)) {
                                Text("Opinion", modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp), color = OpinionBadgeText, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                            }
                            // When there is no specialty tag, neither the spacer nor the text is
                            // drawn.
                            op.specialtyTag?.let { Spacer(modifier = Modifier.width(6.dp)); Text("· $it", color = TextSecondary, fontSize = 13.sp) }
                        }
                        Spacer(modifier = Modifier.height(10.dp))
                        Text(op.title, color = TextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold, lineHeight = 26.sp)
                        Spacer(modifier = Modifier.height(8.dp))
                        // The name falls back to "Doctor", so only a null specialty is dropped.
                        // With no profile, this gives "Doctor · " followed by the timeAgo text. A
                        // blank specialty is not filtered out.
                        Text(
                            listOfNotNull(op.profiles?.fullName ?: "Doctor", op.profiles?.specialty, timeAgo(op.createdAt)).joinToString(" · "),
                            color = TextSecondary,
                            fontSize = 13.sp,
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                        Text(op.content, color = TextPrimary, fontSize = 15.sp, lineHeight = 22.sp)
                        // The References heading and its rows appear only when the list is not
                        // empty.
                        if (op.references.isNotEmpty()) {
                            Spacer(modifier = Modifier.height(16.dp))
                            Text("References", color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                            op.references.forEach { ref ->
                                Row(
                                    modifier = Modifier.fillMaxWidth().clickable { uriHandler.openUri(ref.url) }.padding(vertical = 6.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Icon(Icons.Outlined.Link, null, modifier = Modifier.size(16.dp), tint = Primary700)
                                    Spacer(modifier = Modifier.width(8.dp))
                                    // A reference with no label shows its raw url.
                                    Text(ref.label ?: ref.url, color = Primary700, fontSize = 13.sp)
                                }
                            }
                        }
                        Spacer(modifier = Modifier.height(16.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.CenterVertically) {
                            // A userVote of 1 highlights Agree and -1 highlights Disagree. A tap
                            // sends the vote and, after that call returns, reloads, so the counts
                            // and the highlight come from the fetched opinion rather than a local
                            // change.
                            VoteCount("Agree", Icons.Default.ThumbUp, op.upvotes, op.userVote == 1, AgreeGreen) {
                                scope.launch { repo.voteOnOpinion(op.id, 1); loadOpinionDetail(scope, repo, opinionId, opinion, comments, loading) }
                            }
                            VoteCount("Disagree", Icons.Default.ThumbDown, op.downvotes, op.userVote == -1, DisagreeRed) {
                                scope.launch { repo.voteOnOpinion(op.id, -1); loadOpinionDetail(scope, repo, opinionId, opinion, comments, loading) }
                            }
                        }
                        Spacer(modifier = Modifier.height(12.dp))
                        HorizontalDivider(color = CardBorder, thickness = 0.5.dp)
                        Spacer(modifier = Modifier.height(12.dp))
                        // The count comes from the opinion's commentCount, not from the size of
                        // the loaded comments list.
                        Text("Comments (${op.commentCount})", color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
                // The placeholder replaces the comment rows when the list is empty. The opinion
                // header above it is still shown.
                if (comments.value.isEmpty()) {
                    item { Text("No comments yet", modifier = Modifier.padding(16.dp), color = TextTertiary, fontSize = 14.sp) }
                }
                // Comment ids are the keys, so they must be unique within the list.
                items(comments.value, key = { it.id }) { c ->
                    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                        // An author with no profile name is shown as "Doctor".
                        Text("${c.profiles?.fullName ?: "Doctor"} · ${timeAgo(c.createdAt)}", color = TextSecondary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                        Spacer(modifier = Modifier.height(2.dp))
                        Text(c.content, color = TextPrimary, fontSize = 14.sp)
                    }
                }
            }
        }
    }
}

/**
 * Draws one vote option as a clickable icon and text pair. When chosen is true, both the icon tint
 * and the text colour switch to chosenColor. Otherwise they use the tertiary and secondary text
 * colours. Label "Agree" with count 3 reads "Agree 3".
 */
@Composable
private fun VoteCount(
    label: String,
    icon: ImageVector,
    count: Int,
    chosen: Boolean,
    chosenColor: Color,
    onClick: () -> Unit,
) {
    Row(modifier = Modifier.clickable(onClick = onClick).padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, modifier = Modifier.size(18.dp), tint = if (chosen) chosenColor else TextTertiary)
        Spacer(modifier = Modifier.width(6.dp))
        Text("$label $count", color = if (chosen) chosenColor else TextSecondary, fontSize = 14.sp)
    }
}

// Loads the opinion and its comments into the screen's state holders, then ends the first load.
internal fun loadOpinionDetail(
    scope: CoroutineScope,
    repo: RoundsRepository,
    opinionId: Int,
    opinion: MutableState<Opinion?>,
    comments: MutableState<List<OpinionComment>>,
    loading: MutableState<Boolean>,
) {
    // The work runs in a new coroutine, so callers return at once without waiting for the fetch.
    scope.launch {
        // A failed fetch keeps what is shown; with nothing loaded the screen says "not found".
        try {
            opinion.value = repo.fetchOpinion(opinionId)
            // Comments are fetched only after the opinion. If the comments fetch fails, the new
            // opinion is already set and the old comments stay.
            comments.value = repo.fetchOpinionComments(opinionId)
        } catch (_: Exception) {
        }
        // This runs after success and after failure alike, so the spinner always ends once this
        // coroutine finishes.
        loading.value = false
    }
}

// Posts the typed comment, clears the field and reloads the opinion (its count) and comments.
internal suspend fun postOpinionComment(
    repo: RoundsRepository,
    opinionId: Int,
    posting: MutableState<Boolean>,
    commentText: MutableState<String>,
    scope: CoroutineScope,
    opinion: MutableState<Opinion?>,
    comments: MutableState<List<OpinionComment>>,
    loading: MutableState<Boolean>,
) {
    // Posting is set before the network call so the button shows its spinner. The finally block
    // clears it whatever the outcome.
    posting.value = true
    try {
        // The text is trimmed before sending; no emptiness check is made here.
        repo.addOpinionComment(opinionId, commentText.value.trim())
        // The field is cleared only after addOpinionComment returns without throwing.
        commentText.value = ""
        // loadOpinionDetail launches its own coroutine and is not awaited, so posting turns false
        // before the refreshed comments arrive.
        loadOpinionDetail(scope, repo, opinionId, opinion, comments, loading)
    } catch (_: Exception) {
        // The typed text stays in the field, so the user can post it again.
    } finally {
        posting.value = false
    }
}

// The post button's label, a small spinner while the comment is being sent.
@Composable
internal fun postButtonText(posting: MutableState<Boolean>) {
    // While posting is true, the label is an 18 dp white spinner, sized to fit the button.
    if (posting.value) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
    } else {
        Text("Post", fontWeight = FontWeight.SemiBold)
    }
}
