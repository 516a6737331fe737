/*
 * Shows a sortable feed of opinions with a loading spinner, an empty state, one card per opinion
 * and a bottom button for sharing a new one. The selected sort index lives in remembered state,
 * and a LaunchedEffect keyed on it calls the local load function. That function fetches through
 * repo.fetchOpinions and writes the list and loading flags back into state that drives the UI. The
 * vote callbacks are handed the same state holders and a reference to load. OpinionCard holds no
 * state: it renders one opinion and reports taps through its lambdas.
 */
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
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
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
import com.sylerix.native_app.data.repository.fetchOpinions
import com.sylerix.native_app.ui.theme.AgreeGreen
import com.sylerix.native_app.ui.theme.BackgroundWhite
import com.sylerix.native_app.ui.theme.CardBorder
import com.sylerix.native_app.ui.theme.DisagreeRed
import com.sylerix.native_app.ui.theme.OpinionBadgeBg
import com.sylerix.native_app.ui.theme.OpinionBadgeBorder
import com.sylerix.native_app.ui.theme.Primary600
import com.sylerix.native_app.ui.theme.Slate300
import com.sylerix.native_app.ui.theme.TextPrimary
import com.sylerix.native_app.ui.theme.TextSecondary
import com.sylerix.native_app.ui.theme.TextTertiary
import com.sylerix.native_app.util.timeAgo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun OpinionsScreen(navController: NavController, repo: RoundsRepository) {
    // sorts and sortKeys are parallel lists that are read by the same index, so index 1 gives the
    // label "Most Agreed" and the key "most_agreed". A new sort must be added at the same position
    // in both lists.
    val sorts = listOf("Most Discussed", "Most Agreed", "Most Disagreed", "Latest")
    val sortKeys = listOf("most_discussed", "most_agreed", "most_disagreed", "latest")
    // The selection starts at index 0, "Most Discussed". The holders themselves are kept next to
    // the delegated values because load and the helper calls read and write them from outside
    // composition.
    val selectedSortState = remember { mutableIntStateOf(0) }
    val selectedSort by selectedSortState
    val opinionsState = remember { mutableStateOf<List<Opinion>>(emptyList()) }
    val opinions by opinionsState
    // Loading starts as true, so the spinner shows until the first fetch for index 0 has stored
    // its result.
    val loadingState = remember { mutableStateOf(true) }
    val loading by loadingState
    val scope = rememberCoroutineScope()

    // Reloads the list for the currently selected sort order; the vote actions share it.
    fun load(
        scope: CoroutineScope,
        repo: RoundsRepository,
        sortKeys: List<String>,
        loadingState: MutableState<Boolean>,
        selectedSortState: MutableIntState,
        opinionsState: MutableState<List<Opinion>>,
    ) {
        // The fetch runs in the screen's coroutine scope, not the LaunchedEffect's, so it is not
        // tied to the effect that started it; a sort left while its fetch ran drops its result.
        scope.launch {
            loadingState.value = true
            // The key is taken when the fetch starts, so it can be compared against the selection
            // once the suspended call returns.
            val sortKey = sortKeys[selectedSortState.intValue]
            val fetched = repo.fetchOpinions(sortKey)
            // Suppose the fetch for "most_discussed" is still running when the selection moves to
            // index 3. Then "most_discussed" is not equal to "latest", and the result is dropped.
            // loadingState stays true, and the newer launch, which also set it to true, is the one
            // that clears it.
            if (sortKey != sortKeys[selectedSortState.intValue]) return@launch
            opinionsState.value = fetched
            loadingState.value = false
        }
    }

    // The effect runs on first composition and again each time the index changes. Setting the same
    // index again leaves the key unchanged, so no reload is started.
    LaunchedEffect(selectedSort) {
        load(scope, repo, sortKeys, loadingState, selectedSortState, opinionsState)
    }

    Scaffold(
        topBar = { Text("Opinions", modifier = Modifier.padding(16.dp), color = TextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold) },
        containerColor = BackgroundWhite
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Sort Chips
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each chip is built from its index and receives the mutable holder itself, the
                // same holder whose value keys the effect above.
                items(sorts.size) { i ->
                    SortChipItemContent(i, selectedSortState, sorts)
                }
            }

            // While loading, the spinner replaces the whole area below the chips, including the
            // share button, so the button is hidden during every reload.
            if (loading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = Primary600) }
            } else {
                // weight(1f) gives this box the height left under the chip row. That lets the
                // share button below be aligned to its bottom edge over the list.
                Box(modifier = Modifier.weight(1f)) {
                    if (opinions.isEmpty()) {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Icon(Icons.Outlined.Campaign, null, modifier = Modifier.size(56.dp), tint = Slate300)
                                Spacer(modifier = Modifier.height(16.dp))
                                Text("No opinions yet", color = TextSecondary, fontSize = 16.sp)
                                Text("Be the first to share yours", color = TextTertiary, fontSize = 14.sp)
                            }
                        }
                    } else {
                        // The 80dp bottom padding lets the last card scroll clear of the share
                        // button surface, which overlays the end of the list.
                        LazyColumn(contentPadding = PaddingValues(bottom = 80.dp)) {
                            // Keying items by id keeps each card's identity when the list is
                            // replaced after a sort change. LazyColumn requires these keys to be
                            // unique, so duplicate ids in the fetched list would fail.
                            items(opinions, key = { it.id }) { op ->
                                OpinionCard(opinion = op,
                                    onClick = NavigateToOpinionDetail(navController, op),
                                    onAgree = VoteUpAction(scope, repo, op, sortKeys, loadingState, selectedSortState, opinionsState, ::load),
                                    onDisagree = VoteDownAction(scope, repo, op, sortKeys, loadingState, selectedSortState, opinionsState, ::load))
                            }
                        }
                    }
                    // New Opinion Button
                    Surface(modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth(), color = Color.White, shadowElevation = 8.dp) {
                        // The trailing lambda supplies the button's label, and the navigation
                        // controller is passed through for whatever the button does on tap.
                        PostOpinionButtonContent(navController) {
                            Text("Share Your Opinion", fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
            }
        }
    }
}

/**
 * The whole card is clickable for onClick, but the agree and disagree rows carry their own
 * clickable modifiers. A tap on a vote count therefore goes to that row's callback instead of
 * opening the card.
 */
@Composable
fun OpinionCard(opinion: Opinion, onClick: () -> Unit, onAgree: () -> Unit, onDisagree: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp), border = BorderStroke(1.dp, CardBorder)) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Surface(shape = RoundedCornerShape(10.dp), color = OpinionBadgeBg, border = BorderStroke(1.dp, OpinionBadgeBorder)) {
                    Text("Opinion", modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp), fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                }
                // When specialtyTag is null, neither the spacer nor the tag text is emitted, and
                // the badge stands alone.
                opinion.specialtyTag?.let { Spacer(modifier = Modifier.width(6.dp)); Text("· $it", color = TextSecondary, fontSize = 13.sp) }
            }
            Spacer(modifier = Modifier.height(8.dp))
            Text(opinion.title, color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold, lineHeight = 22.sp)
            Spacer(modifier = Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                AsyncImage(model = opinion.profiles?.avatarUrl, contentDescription = null, modifier = Modifier.size(28.dp).clip(CircleShape), contentScale = ContentScale.Crop)
                // If profiles or its fullName is null, the author line falls back to "Doctor".
                Spacer(modifier = Modifier.width(8.dp)); Text(opinion.profiles?.fullName ?: "Doctor", color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                // The profile's specialty is appended only when both profiles and specialty are
                // non-null.
                opinion.profiles?.specialty?.let { Text(" · $it", color = TextSecondary, fontSize = 13.sp) }
            }
            Spacer(modifier = Modifier.height(8.dp))
            // Only the first three lines of the content are shown, and the rest is cut with an
            // ellipsis.
            Text(opinion.content, color = TextSecondary, fontSize = 14.sp, lineHeight = 20.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
            Spacer(modifier = Modifier.height(12.dp))
            HorizontalDivider(color = CardBorder, thickness = 0.5.dp)
            Spacer(modifier = Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // userVote equal to 1 colours this row green, and -1 colours the next row red. Any
                // other value leaves both icons and counts in the neutral colours.
                Row(modifier = Modifier.clickable(onClick = onAgree).padding(end = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.ThumbUp, null, modifier = Modifier.size(18.dp),
                        tint = if (opinion.userVote == 1) AgreeGreen else TextTertiary)
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(opinion.upvotes.toString(), color = if (opinion.userVote == 1) AgreeGreen else TextSecondary, fontSize = 13.sp)
                }
                Row(modifier = Modifier.clickable(onClick = onDisagree).padding(end = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.ThumbDown, null, modifier = Modifier.size(18.dp),
                        tint = if (opinion.userVote == -1) DisagreeRed else TextTertiary)
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(opinion.downvotes.toString(), color = if (opinion.userVote == -1) DisagreeRed else TextSecondary, fontSize = 13.sp)
                }
                // The comment count has no click handler, so tapping it falls through to the
                // card's onClick.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.ChatBubbleOutline, null, modifier = Modifier.size(18.dp), tint = TextTertiary)
                    Spacer(modifier = Modifier.width(4.dp))
                    Text("${opinion.commentCount}", color = TextSecondary, fontSize = 13.sp)
                }
                // The weighted spacer takes all remaining width, which pushes the relative time to
                // the right edge of the row.
                Spacer(modifier = Modifier.weight(1f))
                Text(timeAgo(opinion.createdAt), color = TextTertiary, fontSize = 12.sp)
            }
        }
    }
}
