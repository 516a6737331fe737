package com.sylerix.native_app.ui.screens.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.sylerix.native_app.data.model.Conversation
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.navigation.Screen
import com.sylerix.native_app.ui.theme.BackgroundWhite
import com.sylerix.native_app.ui.theme.CardBorder
import com.sylerix.native_app.ui.theme.Primary100
import com.sylerix.native_app.ui.theme.Primary600
import com.sylerix.native_app.ui.theme.Primary800
import com.sylerix.native_app.ui.theme.TextPrimary
import com.sylerix.native_app.ui.theme.TextSecondary
import com.sylerix.native_app.ui.theme.TextTertiary
import com.sylerix.native_app.util.timeAgo

internal fun readSearchQuery(searchQuery: MutableState<String>): String = searchQuery.value

internal fun setSearchQuery(searchQuery: MutableState<String>, value: String) {
    searchQuery.value = value
}

internal fun readSearchActive(searchActive: MutableState<Boolean>): Boolean = searchActive.value

@Composable
fun MessagesScreen(navController: NavController, repo: RoundsRepository) {
    val searchActive = remember { mutableStateOf(false) }
    val searchQuery = remember { mutableStateOf("") }
    var conversations by remember { mutableStateOf<List<Conversation>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }

    LaunchedEffect(Unit) {
        conversations = repo.fetchConversations()
        loading = false
    }

    val query = if (readSearchActive(searchActive)) readSearchQuery(searchQuery).trim() else ""
    val filtered = conversations.filter {
        query.isEmpty() ||
            it.otherUser?.fullName.orEmpty().contains(query, ignoreCase = true) ||
            it.otherUser?.email.orEmpty().contains(query, ignoreCase = true)
    }

    Column(modifier = Modifier.fillMaxSize().background(BackgroundWhite)) {
        MessagesScreenBody(searchActive, searchQuery)
        when {
            loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Primary600)
            }
            filtered.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(if (query.isEmpty()) "No conversations yet" else "No results", color = TextSecondary, fontSize = 15.sp)
            }
            else -> LazyColumn {
                items(
                    count = filtered.size,
                    key = ItemKeyWrapper({ (it as Conversation).id }, filtered).let { keyOf -> { i: Int -> keyOf(i)!! } },
                    contentType = ItemContentTypeWrapper(NullContentType, filtered),
                ) { i ->
                    val conv = filtered[i]
                    val otherId = if (conv.participant1 == repo.currentUserId) conv.participant2 else conv.participant1
                    ConversationRow(conv) { navController.navigate(Screen.Chat.createRoute(conv.id, otherId)) }
                }
            }
        }
    }
}

@Composable
private fun ConversationRow(conversation: Conversation, onClick: () -> Unit) {
    val name = conversation.otherUser?.fullName ?: "Doctor"
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Avatar(conversation.otherUser?.avatarUrl, name, 48)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(name, color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(conversation.lastMessage ?: "", color = TextSecondary, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        conversation.lastMessageAt?.let { Text(timeAgo(it), color = TextTertiary, fontSize = 12.sp) }
    }
    HorizontalDivider(color = CardBorder, thickness = 0.5.dp, modifier = Modifier.padding(start = 76.dp))
}

/** Round picture, or the name's initial on a tinted circle when there is none. */
@Composable
internal fun Avatar(url: String?, name: String, sizeDp: Int) {
    if (url.isNullOrBlank()) {
        Box(
            modifier = Modifier.size(sizeDp.dp).clip(CircleShape).background(Primary100),
            contentAlignment = Alignment.Center,
        ) {
            Text(name.take(1).uppercase(), color = Primary800, fontSize = (sizeDp * 0.4).sp, fontWeight = FontWeight.Bold)
        }
    } else {
        AsyncImage(model = url, contentDescription = null, modifier = Modifier.size(sizeDp.dp).clip(CircleShape), contentScale = ContentScale.Crop)
    }
}
