/*
 * Shows the main feed. A FeedViewModel built from the repository exposes a UI state flow; the
 * screen collects it and renders tabs, a pull-to-refresh list and a create-post bottom sheet. The
 * list is built in a fixed order: stories item, quick-post item, optional error item, then a
 * loading spinner or the empty state, then post cards, then a load-more footer. Tab changes,
 * refreshes and paging go to the view model, while header icons, sheet entries and post types go
 * to Screen routes. The public composables after FeedScreen hold no state and only draw their
 * parameters and forward callbacks.
 */
package com.sylerix.native_app.ui.screens.feed

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.MedicalServices
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.Poll
import androidx.compose.material.icons.outlined.Science
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.sylerix.native_app.data.model.Post
import com.sylerix.native_app.data.model.Story
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.navigation.Screen
import com.sylerix.native_app.ui.theme.Amber600
import com.sylerix.native_app.ui.theme.BackgroundWhite
import com.sylerix.native_app.ui.theme.Blue600
import com.sylerix.native_app.ui.theme.CardBorder
import com.sylerix.native_app.ui.theme.Error
import com.sylerix.native_app.ui.theme.MedicalRed
import com.sylerix.native_app.ui.theme.Primary100
import com.sylerix.native_app.ui.theme.Primary600
import com.sylerix.native_app.ui.theme.Purple600
import com.sylerix.native_app.ui.theme.Slate100
import com.sylerix.native_app.ui.theme.TextPrimary
import com.sylerix.native_app.ui.theme.TextSecondary

/** The five post types of the create chooser: route type, label, icon. */
private val postTypes = listOf(
    Triple("general", "Post", Icons.Outlined.Edit),
    Triple("poll", "Poll", Icons.Outlined.Poll),
    Triple("clinical", "Clinical case", Icons.Outlined.MedicalServices),
    Triple("research", "Research", Icons.Outlined.Science),
    Triple("question", "Question", Icons.AutoMirrored.Outlined.HelpOutline),
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeedScreen(navController: NavController, repo: RoundsRepository) {
    // The factory runs only when the ViewModelStoreOwner has no FeedViewModel yet. Later
    // recompositions reuse that instance, so repo is read only at creation.
    val viewModel: FeedViewModel = viewModel(factory = FeedViewModel.factory(repo))
    val uiState = viewModel.uiState.collectAsState()
    val showCreateSheet = remember { mutableStateOf(false) }
    // Keyed on the view model, so loadInitial runs once per instance while the screen stays
    // composed. It runs again each time the screen re-enters composition, for example on return
    // from another destination.
    LaunchedEffect(viewModel) { viewModel.loadInitial() }

    Scaffold(
        containerColor = BackgroundWhite,
        topBar = {
            TopAppBar(
                title = { Text("Rounds", fontWeight = FontWeight.Bold, color = Primary600) },
                actions = {
                    IconButton(onClick = { navController.navigate(Screen.Network.route) }) {
                        Icon(Icons.Outlined.People, contentDescription = "Network", tint = TextPrimary)
                    }
                    IconButton(onClick = { navController.navigate(Screen.Notifications.route) }) {
                        Icon(Icons.Outlined.Notifications, contentDescription = "Notifications", tint = TextPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = BackgroundWhite),
            )
        },
    ) { padding ->
        val state = uiState.value
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The selected index is the enum ordinal, and the tabs are drawn by iterating
            // FeedTab.entries. Both follow the enum's declaration order, so they stay aligned.
            TabRow(selectedTabIndex = state.activeTab.ordinal, containerColor = BackgroundWhite, contentColor = Primary600) {
                FeedTab.entries.forEach { tab ->
                    Tab(
                        selected = tab == state.activeTab,
                        onClick = { viewModel.setActiveTab(tab) },
                        text = { Text(tab.label) },
                    )
                }
            }
            // remember keyed on viewModel keeps one RefreshFeedAction object across recompositions
            // instead of building a new callback each time.
            PullToRefreshBox(
                isRefreshing = state.refreshing,
                onRefresh = remember(viewModel) { RefreshFeedAction(viewModel) },
                modifier = Modifier.fillMaxSize(),
            ) {
                // Taken once per recomposition, so the indices below and posts[index] all read the
                // same list.
                val posts = state.posts
                LazyColumn(Modifier.fillMaxSize()) {
                    // Each helper call returns an item body that is then invoked with the
                    // LazyItemScope. The stories and quick-post items appear in every state.
                    item { FeedStoriesItem(navController, uiState)(this) }
                    item { FeedQuickPostItem(navController)(this) }
                    // The error item is shown above any posts already loaded, so a failed refresh
                    // keeps the old posts visible.
                    if (state.error != null) item { FeedErrorItem(viewModel, uiState)(this) }
                    // The spinner appears only when nothing is loaded yet; while loading with
                    // posts present, the posts stay on screen. The empty state needs both no posts
                    // and no error, so a failed first load shows only the error item.
                    if (state.loading && posts.isEmpty()) {
                        item {
                            Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(color = Primary600)
                            }
                        }
                    } else if (posts.isEmpty() && state.error == null) {
                        item { FeedEmptyStateItem(showCreateSheet)(this) }
                    }
                    // Keys come from post.id and must be unique in the list; a duplicate id makes
                    // LazyColumn throw.
                    items(
                        count = posts.size,
                        key = ItemsIndexedKeyLambda({ _, post -> (post as Post).id }, posts),
                        contentType = ItemsIndexedContentTypeLambda(posts),
                    ) { index ->
                        val post = posts[index]
                        // Bookmark state is looked up in the state's set for each card, not stored
                        // on the Post.
                        PostCard(post, post.id in state.bookmarkedPostIds, viewModel, navController, repo)
                    }
                    // The footer is composed only when the list scrolls near it, so that is when
                    // loadMore fires. Keying on posts.size fires it again if the page grows while
                    // the footer stays visible: at 20 posts it asks once, and if 40 arrive with
                    // the footer still shown, it asks again. Once canLoadMore is false the footer
                    // is removed and paging stops.
                    if (posts.isNotEmpty() && state.canLoadMore) {
                        item {
                            LaunchedEffect(posts.size) { viewModel.loadMore() }
                            Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(Modifier.size(24.dp), color = Primary600, strokeWidth = 2.dp)
                            }
                        }
                    }
                }
            }
        }
    }

    if (showCreateSheet.value) {
        // Any dismissal, such as a swipe or a tap outside, only clears the flag; the flag alone
        // controls whether the sheet is composed.
        ModalBottomSheet(onDismissRequest = { showCreateSheet.value = false }) {
            Text(
                "Create a post",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                fontWeight = FontWeight.Bold,
                color = TextPrimary,
            )
            // One row per entry in postTypes. The destructuring follows the Triple order of route
            // type, label and icon.
            postTypes.forEach { (type, label, icon) ->
                ListItem(
                    headlineContent = { Text(label) },
                    leadingContent = { Icon(icon, contentDescription = null, tint = Primary600) },
                    modifier = Modifier.clickable {
                        // The flag is cleared before navigating, so the sheet is gone when the
                        // user comes back to the feed.
                        showCreateSheet.value = false
                        navController.navigate(Screen.CreatePost.createRoute(type))
                    },
                )
            }
            // The padding on an empty Spacer gives it a 24dp height, which keeps the last row
            // clear of the sheet's bottom edge.
            Spacer(Modifier.padding(bottom = 24.dp))
        }
    }
}

/**
 * The first bubble is always the create entry; one bubble per story follows. Keys use story.id, so
 * story ids must be unique.
 */
@Composable
fun StoriesRail(stories: List<Story>, onCreate: () -> Unit, onStoryClick: (Story) -> Unit) {
    LazyRow(
        modifier = Modifier.fillMaxWidth().background(BackgroundWhite),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            StoryBubble("Your story", onClick = onCreate) {
                Icon(Icons.Filled.Add, contentDescription = "Add story", tint = Primary600)
            }
        }
        items(stories, key = { it.id }) { story ->
            StoryBubble(story.profiles?.fullName ?: "User", onClick = { onStoryClick(story) }) {
                AsyncImage(
                    model = story.imageUrl ?: story.profiles?.avatarUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
}

/**
 * The fixed 68dp width sets the spacing of the rail and gives the label room under the 60dp
 * circle.
 */
@Composable
private fun StoryBubble(label: String, onClick: () -> Unit, content: @Composable () -> Unit) {
    Column(
        modifier = Modifier.width(68.dp).clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // clip comes before border and background, so the fill, the ring and the content are all
        // drawn as a circle.
        Box(
            modifier = Modifier
                .size(60.dp)
                .clip(CircleShape)
                .border(2.dp, Primary600, CircleShape)
                .background(Primary100),
            contentAlignment = Alignment.Center,
        ) { content() }
        // Long names are cut to one line with an ellipsis inside the 68dp width.
        Text(label, fontSize = 11.sp, color = TextPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * Holds no state and only forwards taps. The grey prompt line acts as the general-post button, and
 * each of the four chips has its own callback.
 */
@Composable
fun QuickPostPrompt(
    onGeneral: () -> Unit,
    onPhoto: () -> Unit,
    onPoll: () -> Unit,
    onClinical: () -> Unit,
    onResearch: () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        shape = RoundedCornerShape(14.dp),
        color = Color.White,
        border = BorderStroke(1.dp, CardBorder),
    ) {
        Column(Modifier.padding(12.dp)) {
            // clip before background and clickable makes both the pill fill and the touch ripple
            // rounded. The final padding sits inside the pill.
            Text(
                "Share something with your network...",
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(Slate100)
                    .clickable(onClick = onGeneral)
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                color = TextSecondary,
                fontSize = 13.sp,
            )
            // SpaceBetween spreads the four chips across the full width, with the outer chips at
            // the edges.
            Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                QuickPostChip("Photo", Icons.Outlined.Image, Blue600, onPhoto)
                QuickPostChip("Poll", Icons.Outlined.Poll, Amber600, onPoll)
                QuickPostChip("Case", Icons.Outlined.MedicalServices, MedicalRed, onClinical)
                QuickPostChip("Research", Icons.Outlined.Science, Purple600, onResearch)
            }
        }
    }
}

/**
 * A TextButton keeps the standard touch target and ripple. Here the icon takes the tint, while the
 * label stays grey.
 */
@Composable
private fun QuickPostChip(label: String, icon: ImageVector, tint: Color, onClick: () -> Unit) {
    TextButton(onClick = onClick) {
        Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        Text(label, color = TextSecondary, fontSize = 12.sp)
    }
}

/**
 * The modifier order matters. The first padding is the outer margin, then clip and an 8 percent
 * error tint draw the rounded banner, and the second padding spaces the content inside it.
 */
@Composable
fun ErrorBanner(error: String, onRetry: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Error.copy(alpha = 0.08f))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.ErrorOutline, contentDescription = null, tint = Error)
        Spacer(Modifier.width(8.dp))
        // weight(1f) lets long messages wrap while the Retry button stays at the end of the row.
        Text(error, modifier = Modifier.weight(1f), color = Error, fontSize = 13.sp)
        TextButton(onClick = onRetry) { Text("Retry", color = Error, fontWeight = FontWeight.SemiBold) }
    }
}

/**
 * Shown by the feed only when nothing is loading and there is no error; onCreate decides what the
 * button opens.
 */
@Composable
fun FeedEmptyState(onCreate: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("No posts yet", fontWeight = FontWeight.Bold, fontSize = 17.sp, color = TextPrimary)
        Text(
            "Be the first to share something with your network.",
            modifier = Modifier.padding(top = 4.dp, bottom = 16.dp),
            color = TextSecondary,
            fontSize = 13.sp,
        )
        Button(onClick = onCreate, colors = ButtonDefaults.buttonColors(containerColor = Primary600)) {
            Text("Create post")
        }
    }
}
