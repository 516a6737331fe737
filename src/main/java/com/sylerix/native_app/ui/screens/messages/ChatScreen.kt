package com.sylerix.native_app.ui.screens.messages

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Videocam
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import com.sylerix.native_app.data.model.Message
import com.sylerix.native_app.data.model.Profile
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.navigation.Screen
import com.sylerix.native_app.ui.theme.BackgroundWhite
import com.sylerix.native_app.ui.theme.CardBorder
import com.sylerix.native_app.ui.theme.Primary600
import com.sylerix.native_app.ui.theme.TextPrimary
import com.sylerix.native_app.ui.theme.TextTertiary
import com.sylerix.native_app.util.timeAgo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun ChatScreen(navController: NavController, repo: RoundsRepository, conversationId: Int, otherUserId: String) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    val messages = remember { mutableStateOf<List<Message>>(emptyList()) }
    val otherUser = remember { mutableStateOf<Profile?>(null) }
    val loading = remember { mutableStateOf(true) }
    val sending = remember { mutableStateOf(false) }
    var messageText by remember { mutableStateOf("") }
    var isRecording by remember { mutableStateOf(false) }
    var showAttachMenu by remember { mutableStateOf(false) }
    var hasAudioPerm by remember {
        mutableStateOf(ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
    }
    val audioPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { hasAudioPerm = it }

    LaunchedEffect(conversationId, otherUserId) {
        loadChat(repo, conversationId, otherUserId, messages, otherUser, loading)
    }
    LaunchedEffect(messages.value.size) {
        if (messages.value.isNotEmpty()) listState.animateScrollToItem(messages.value.size - 1)
    }

    val name = otherUser.value?.fullName ?: "Doctor"
    val avatar = otherUser.value?.avatarUrl.orEmpty()
    Scaffold(
        topBar = {
            Column(modifier = Modifier.background(Color.White).statusBarsPadding()) {
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = TextPrimary)
                    }
                    Avatar(otherUser.value?.avatarUrl, name, 36)
                    Spacer(Modifier.width(10.dp))
                    Text(name, color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, maxLines = 1,
                        overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                    IconButton(onClick = { navController.navigate(Screen.VoiceCall.createRoute(otherUserId, name, avatar)) }) {
                        Icon(Icons.Default.Call, contentDescription = "Voice call", tint = Primary600)
                    }
                    IconButton(onClick = { navController.navigate(Screen.VideoCall.createRoute(otherUserId, name, avatar)) }) {
                        Icon(Icons.Default.Videocam, contentDescription = "Video call", tint = Primary600)
                    }
                }
                HorizontalDivider(color = CardBorder, thickness = 0.5.dp)
            }
        },
        bottomBar = {
            Surface(color = Color.White, modifier = Modifier.navigationBarsPadding().imePadding()) {
                ChatInputBar(
                    repo, conversationId, otherUserId, listState, context, audioPermission, hasAudioPerm,
                    isRecording, { isRecording = it }, messageText, { messageText = it },
                    showAttachMenu, { showAttachMenu = it }, sending, messages, otherUser, loading, coroutineScope,
                )
            }
        },
        containerColor = BackgroundWhite,
    ) { padding ->
        if (loading.value && messages.value.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Primary600)
            }
        } else {
            LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                if (messages.value.isEmpty()) {
                    item { ChatEmptyStateItem(otherUser) }
                }
                items(messages.value, key = { it.id }) { message ->
                    MessageBubble(message, mine = message.senderId == repo.currentUserId)
                }
            }
        }
    }
}

@Composable
private fun MessageBubble(message: Message, mine: Boolean) {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = if (mine) Alignment.CenterEnd else Alignment.CenterStart) {
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = if (mine) Primary600 else Color.White,
            shadowElevation = if (mine) 0.dp else 1.dp,
            modifier = Modifier.widthIn(max = 280.dp),
        ) {
            Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                Text(message.content, color = if (mine) Color.White else TextPrimary, fontSize = 15.sp)
                Text(timeAgo(message.createdAt), color = if (mine) Color.White.copy(alpha = 0.7f) else TextTertiary, fontSize = 11.sp)
            }
        }
    }
}

/** Loads the other user's profile and the messages; the screen then scrolls to the newest one. */
private suspend fun loadChat(
    repository: RoundsRepository,
    conversationId: Int,
    otherUserId: String,
    messages: MutableState<List<Message>>,
    otherUser: MutableState<Profile?>,
    loading: MutableState<Boolean>,
) {
    if (otherUser.value == null) otherUser.value = repository.fetchProfile(otherUserId)
    messages.value = repository.fetchMessages(conversationId)
    loading.value = false
}

/** Sends text to the conversation, then reloads the messages; listState follows them in ChatScreen. */
internal suspend fun sendMessage(
    repository: RoundsRepository,
    conversationId: Int,
    text: String,
    sending: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    otherUserId: String,
    listState: LazyListState,
    messages: MutableState<List<Message>>,
    otherUser: MutableState<Profile?>,
    loading: MutableState<Boolean>,
) {
    sending.value = true
    repository.sendMessage(conversationId, text)
    sending.value = false
    coroutineScope.launch { loadChat(repository, conversationId, otherUserId, messages, otherUser, loading) }
}
