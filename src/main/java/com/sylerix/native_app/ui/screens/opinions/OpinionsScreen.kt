package com.sylerix.native_app.ui.screens.opinions

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.sylerix.native_app.data.model.Opinion
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.navigation.Screen
import com.sylerix.native_app.ui.theme.agreeGreen
import com.sylerix.native_app.ui.theme.backgroundWhite
import com.sylerix.native_app.ui.theme.cardBorder
import com.sylerix.native_app.ui.theme.disagreeRed
import com.sylerix.native_app.ui.theme.opinionBadgeBg
import com.sylerix.native_app.ui.theme.opinionBadgeBorder
import com.sylerix.native_app.ui.theme.primary100
import com.sylerix.native_app.ui.theme.primary600
import com.sylerix.native_app.ui.theme.primary800
import com.sylerix.native_app.ui.theme.slate300
import com.sylerix.native_app.ui.theme.textPrimary
import com.sylerix.native_app.ui.theme.textSecondary
import com.sylerix.native_app.ui.theme.textTertiary
import com.sylerix.native_app.util.timeAgo
import kotlinx.coroutines.launch

@Composable
fun OpinionsScreen(navController: NavController, repo: RoundsRepository) {
    val sorts = listOf("Most Discussed", "Most Agreed", "Most Disagreed", "Latest")
    // Parallel to sorts and indexed by the same selectedSort, so both lists must keep the same
    // length and order. Index 0 makes "most_discussed" the first load.
    val sortKeys = listOf("most_discussed", "most_agreed", "most_disagreed", "latest")
    var selectedSort by remember { mutableIntStateOf(0) }
    var opinions by remember { mutableStateOf<List<Opinion>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    val scope = rememberCoroutineScope()

    // Reloads the list for the currently selected sort order
    fun load() {
        // The fetch runs in the screen's coroutine scope, not the LaunchedEffect's, so it is not
        // tied to the effect that started it.
        scope.launch {
            // Setting loading first swaps the list for the spinner until the whole new list
            // replaces the old one.
            loading = true
            opinions = repo.fetchOpinions(sortKeys[selectedSort])
            loading = false
        }
    }

    // Keyed on selectedSort, so tapping a chip reloads with the new sort key. The first
    // composition triggers the initial load.
    LaunchedEffect(selectedSort) {
        load()
    }

    Scaffold(
        topBar = { Text("Opinions", modifier = Modifier.padding(16.dp), color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold) },
        containerColor = backgroundWhite
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Sort Chips
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(sorts.size) { i ->
                    FilterChip(selected = selectedSort == i, onClick = { selectedSort = i }, label = { Text(sorts[i], fontSize = 12.sp) },
                        shape = RoundedCornerShape(8.dp),
                        colors = FilterChipDefaults.filterChipColors(selectedContainerColor = primary100, selectedLabelColor = primary800),
                        border = if (selectedSort != i) FilterChipDefaults.filterChipBorder(true, false, borderColor = cardBorder) else null)
                }
            }

            // While loading, neither the list nor the "Share Your Opinion" button is shown.
            if (loading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = primary600) }
            } else {
                // weight(1f) gives this Box the height left below the chip row, which is what the
                // bottom-aligned button is placed against.
                Box(modifier = Modifier.weight(1f)) {
                    if (opinions.isEmpty()) {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Icon(Icons.Outlined.Campaign, null, modifier = Modifier.size(56.dp), tint = slate300)
                                Spacer(modifier = Modifier.height(16.dp))
                                Text("No opinions yet", color = textSecondary, fontSize = 16.sp)
                                Text("Be the first to share yours", color = textTertiary, fontSize = 14.sp)
                            }
                        }
                    } else {
                        // The bottom padding leaves room for the button drawn over the bottom of
                        // this Box, so the last card can scroll clear of it.
                        LazyColumn(contentPadding = PaddingValues(bottom = 80.dp)) {
                            // Keying by id keeps each card's identity stable when a reload
                            // reorders the list.
                            items(opinions, key = { it.id }) { op ->
                                OpinionCard(opinion = op,
                                    onClick = { navController.navigate(Screen.OpinionDetail.createRoute(op.id)) },
                                    onAgree = { scope.launch { repo.voteOpinion(op.id, 1); load() } },
                                    onDisagree = { scope.launch { repo.voteOpinion(op.id, -1); load() } })
                            }
                        }
                    }
                    // New Opinion Button
                    Surface(modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth(), color = Color.White, shadowElevation = 8.dp) {
                        Button(onClick = { navController.navigate(Screen.NewOpinion.route) }, modifier = Modifier.fillMaxWidth().padding(16.dp),
                            shape = RoundedCornerShape(12.dp)) {
                            Text("Share Your Opinion", fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun OpinionCard(opinion: Opinion, onClick: () -> Unit, onAgree: () -> Unit, onDisagree: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp), border = BorderStroke(1.dp, cardBorder)) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Surface(shape = RoundedCornerShape(10.dp), color = opinionBadgeBg, border = BorderStroke(1.dp, opinionBadgeBorder)) {
                    Text("Opinion", modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp), fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                }
                // The specialty tag and its spacer appear only when specialtyTag is non-null.
                opinion.specialtyTag?.let { Spacer(modifier = Modifier.width(6.dp)); Text("· $it", color = textSecondary, fontSize = 13.sp) }
            }
            Spacer(modifier = Modifier.height(8.dp))
            Text(opinion.title, color = textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold, lineHeight = 22.sp)
            Spacer(modifier = Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                AsyncImage(model = opinion.profiles?.avatarUrl, contentDescription = null, modifier = Modifier.size(28.dp).clip(CircleShape), contentScale = ContentScale.Crop)
                // Falls back to "Doctor" when either profiles or fullName is null.
                Spacer(modifier = Modifier.width(8.dp)); Text(opinion.profiles?.fullName ?: "Doctor", color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                opinion.profiles?.specialty?.let { Text(" · $it", color = textSecondary, fontSize = 13.sp) }
            }
            Spacer(modifier = Modifier.height(8.dp))
            // The card shows at most three lines of content, cut with an ellipsis.
            Text(opinion.content, color = textSecondary, fontSize = 14.sp, lineHeight = 20.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
            Spacer(modifier = Modifier.height(12.dp))
            HorizontalDivider(color = cardBorder, thickness = 0.5.dp)
            Spacer(modifier = Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The vote rows have their own clickable, so a tap on them triggers the vote, not
                // the card's onClick. Padding after clickable makes the 16dp gap part of the tap
                // area.
                Row(modifier = Modifier.clickable(onClick = onAgree).padding(end = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.ThumbUp, null, modifier = Modifier.size(18.dp),
                        tint = if (opinion.userVote == 1) agreeGreen else textTertiary)
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(opinion.upvotes.toString(), color = if (opinion.userVote == 1) agreeGreen else textSecondary, fontSize = 13.sp)
                }
                Row(modifier = Modifier.clickable(onClick = onDisagree).padding(end = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.ThumbDown, null, modifier = Modifier.size(18.dp),
                        tint = if (opinion.userVote == -1) disagreeRed else textTertiary)
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(opinion.downvotes.toString(), color = if (opinion.userVote == -1) disagreeRed else textSecondary, fontSize = 13.sp)
                }
                // The comment count has no click handler of its own, so a tap here goes to the
                // card's onClick.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.ChatBubbleOutline, null, modifier = Modifier.size(18.dp), tint = textTertiary)
                    Spacer(modifier = Modifier.width(4.dp))
                    Text("${opinion.commentCount}", color = textSecondary, fontSize = 13.sp)
                }
                // The weighted spacer pushes the time label to the right edge of the row.
                Spacer(modifier = Modifier.weight(1f))
                Text(timeAgo(opinion.createdAt), color = textTertiary, fontSize = 12.sp)
            }
        }
    }
}
