package com.sylerix.native_app.ui.screens.feed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.MedicalServices
import androidx.compose.material.icons.outlined.Poll
import androidx.compose.material.icons.outlined.Science
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.sylerix.native_app.data.model.Comment
import com.sylerix.native_app.data.model.Post
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.theme.Amber600
import com.sylerix.native_app.ui.theme.Blue600
import com.sylerix.native_app.ui.theme.CardBorder
import com.sylerix.native_app.ui.theme.MedicalRed
import com.sylerix.native_app.ui.theme.Primary100
import com.sylerix.native_app.ui.theme.Primary50
import com.sylerix.native_app.ui.theme.Primary600
import com.sylerix.native_app.ui.theme.Purple600
import com.sylerix.native_app.ui.theme.Slate100
import com.sylerix.native_app.ui.theme.TextPrimary
import com.sylerix.native_app.ui.theme.TextSecondary
import com.sylerix.native_app.ui.theme.TextTertiary
import com.sylerix.native_app.util.timeAgo

/** The reactions of the like pill; the first is the one a plain tap applies. */
internal val reactions = listOf(
    Reaction("👍", "Like", Blue600),
    Reaction("👏", "Celebrate", Primary600),
    Reaction("❤️", "Love", MedicalRed),
    Reaction("💡", "Insightful", Amber600),
    Reaction("🤔", "Curious", Purple600),
)

private fun badgeFor(type: String?): BadgeInfo = when (type) {
    "poll" -> BadgeInfo(Amber600, Amber600.copy(alpha = 0.1f), Icons.Outlined.Poll, "Poll")
    "clinical" -> BadgeInfo(MedicalRed, MedicalRed.copy(alpha = 0.1f), Icons.Outlined.MedicalServices, "Clinical Case")
    "research" -> BadgeInfo(Purple600, Purple600.copy(alpha = 0.1f), Icons.Outlined.Science, "Research")
    "question" -> BadgeInfo(Blue600, Blue600.copy(alpha = 0.1f), Icons.AutoMirrored.Outlined.HelpOutline, "Question")
    else -> BadgeInfo(Primary600, Primary50, Icons.Outlined.Edit, "Post")
}

@Composable
fun PostCard(
    post: Post,
    isBookmarked: Boolean,
    viewModel: FeedViewModel,
    navController: NavController,
    repo: RoundsRepository,
) {
    val haptic = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    val onLike = remember(post) { LikePostAction(viewModel, post) }
    val onVote = remember(post) { VotePollAction(viewModel, post) }
    val onProfile = remember(post) { OpenProfileAction(post, navController) }
    val onRefresh = remember(viewModel) { RefreshFeedAction(viewModel) }
    val showReactions = remember { mutableStateOf(false) }
    val selectedReaction = remember { mutableStateOf<Reaction?>(null) }
    val likeBounce = remember { mutableStateOf(0) }
    val likeScale = remember { Animatable(1f) }
    LaunchedEffect(likeBounce.value) {
        if (likeBounce.value > 0) {
            likeScale.animateTo(1.3f)
            likeScale.animateTo(1f)
        }
    }
    val showComments = remember { mutableStateOf(false) }
    val loadingComments = remember { mutableStateOf(false) }
    val comments = remember { mutableStateOf(emptyList<Comment>()) }
    val commentText = remember { mutableStateOf("") }
    LaunchedEffect(showComments.value) {
        if (showComments.value) loadComments(repo, post, loadingComments, comments)
    }
    val badge = badgeFor(post.type)

    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        shape = RoundedCornerShape(14.dp),
        color = Color.White,
        border = BorderStroke(1.dp, CardBorder),
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AsyncImage(
                    model = post.profiles?.avatarUrl,
                    contentDescription = null,
                    modifier = Modifier.size(40.dp).clip(CircleShape).background(Primary100).clickable(onClick = onProfile),
                    contentScale = ContentScale.Crop,
                )
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        post.profiles?.fullName ?: "User",
                        modifier = Modifier.clickable(onClick = onProfile),
                        color = TextPrimary,
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 14.sp,
                    )
                    Text(
                        listOfNotNull(post.profiles?.specialty, timeAgo(post.createdAt)).joinToString(" · "),
                        color = TextTertiary,
                        fontSize = 11.sp,
                    )
                }
                Row(
                    modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(badge.bg).padding(horizontal = 8.dp, vertical = 3.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(badge.icon, contentDescription = null, tint = badge.color, modifier = Modifier.size(12.dp))
                    Spacer(Modifier.width(3.dp))
                    Text(badge.label, color = badge.color, fontSize = 10.5.sp, fontWeight = FontWeight.SemiBold)
                }
            }

            post.postTitle?.takeIf { it.isNotBlank() }?.let {
                Text(it, modifier = Modifier.padding(top = 10.dp), color = TextPrimary, fontWeight = FontWeight.Bold, fontSize = 15.sp)
            }
            post.postDescription?.takeIf { it.isNotBlank() }?.let {
                Text(it, modifier = Modifier.padding(top = 4.dp), color = TextSecondary, fontSize = 13.sp)
            }
            if (post.content.isNotBlank()) {
                Text(post.content, modifier = Modifier.padding(top = 8.dp), color = TextPrimary, fontSize = 13.5.sp, lineHeight = 19.sp)
            }
            post.imageUrl?.takeIf { it.isNotBlank() }?.let {
                AsyncImage(
                    model = it,
                    contentDescription = "Post image",
                    modifier = Modifier.fillMaxWidth().heightIn(max = 320.dp).padding(top = 8.dp).clip(RoundedCornerShape(10.dp)),
                    contentScale = ContentScale.Crop,
                )
            }

            val options = post.pollOptions.orEmpty()
            if (options.isNotEmpty()) {
                post.pollQuestion?.takeIf { it != post.content }?.let {
                    Text(it, modifier = Modifier.padding(top = 8.dp), color = TextPrimary, fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                }
                val total = options.sumOf { it.votes }
                options.forEach { opt ->
                    val percent = if (total > 0) opt.votes * 100 / total else 0
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 6.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (opt.userVoted) Primary100 else Slate100)
                            .clickable { onVote(opt.id) }
                            .padding(horizontal = 12.dp, vertical = 9.dp),
                    ) {
                        Text(
                            opt.text,
                            modifier = Modifier.weight(1f),
                            color = TextPrimary,
                            fontSize = 13.sp,
                            fontWeight = if (opt.userVoted) FontWeight.Bold else FontWeight.Normal,
                        )
                        Text("$percent% · ${opt.votes}", color = TextSecondary, fontSize = 12.sp)
                    }
                }
            }

            Row(Modifier.fillMaxWidth().padding(top = 10.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("${post.likeCount} likes", color = TextTertiary, fontSize = 11.5.sp)
                Text("${post.commentCount} comments", color = TextTertiary, fontSize = 11.5.sp)
            }
            HorizontalDivider(Modifier.padding(top = 6.dp), thickness = 0.5.dp, color = CardBorder)

            if (showReactions.value) PostCardSurface(haptic, onLike, selectedReaction, showReactions)()
            Row(verticalAlignment = Alignment.CenterVertically) {
                PostCardLikeButtonContent(
                    haptic, onLike, showReactions, selectedReaction, likeBounce, post.userHasLiked, likeScale.asState()
                )()
                TextButton(onClick = { showComments.value = !showComments.value }) {
                    Icon(Icons.Outlined.ChatBubbleOutline, contentDescription = null, tint = TextSecondary, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(4.dp))
                    Text("Comment", color = TextSecondary, fontSize = 12.sp)
                }
                Spacer(Modifier.weight(1f))
                IconButton(onClick = remember(post) { ToggleBookmarkAction(viewModel, post) }) {
                    Icon(
                        if (isBookmarked) Icons.Filled.Bookmark else Icons.Outlined.BookmarkBorder,
                        contentDescription = if (isBookmarked) "Bookmarked" else "Bookmark",
                        tint = if (isBookmarked) Primary600 else TextSecondary,
                    )
                }
                IconButton(onClick = remember(post) { OpenCreatePostAction(navController, post) }) {
                    Icon(Icons.Outlined.Share, contentDescription = "Share", tint = TextSecondary)
                }
            }

            AnimatedVisibility(showComments.value) {
                PostCardVisibilityContent(loadingComments, comments, scope, repo, post, onRefresh, commentText)
                    .ContentComposable(this)
            }
        }
    }
}

@Composable
fun SendIconContent(canSend: Boolean) {
    Icon(
        Icons.AutoMirrored.Filled.Send,
        contentDescription = "Send",
        tint = if (canSend) Color.White else TextTertiary,
        modifier = Modifier.size(16.dp),
    )
}

/** Adds the comment, clears the field, reloads the comments, then refreshes the feed. */
suspend fun sendCommentBody(
    repository: RoundsRepository,
    post: Post,
    onRefresh: () -> Unit,
    commentText: MutableState<String>,
    comments: MutableState<List<Comment>>,
) {
    try {
        repository.addComment(post.id, commentText.value.trim())
        commentText.value = ""
        comments.value = repository.fetchComments(post.id)
        onRefresh()
    } catch (e: Exception) {
        // The text stays in the field so the user can send it again.
    }
}
