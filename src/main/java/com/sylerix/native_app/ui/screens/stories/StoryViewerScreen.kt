package com.sylerix.native_app.ui.screens.stories

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.sylerix.native_app.data.model.Story
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.screens.feed.storyCategory
import com.sylerix.native_app.util.timeAgo

@Composable
fun StoryViewerScreen(navController: NavController, repo: RoundsRepository, storyId: String) {
    var story by remember { mutableStateOf<Story?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(storyId) {
        try {
            story = repo.fetchStory(storyId)
        } catch (e: Exception) {
            error = e.message ?: "Failed to load story"
        }
    }
    val current = story
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        when {
            current == null -> if (error == null) {
                CircularProgressIndicator(Modifier.align(Alignment.Center), color = Color.White)
            } else {
                Text(error.orEmpty(), color = Color.White, modifier = Modifier.align(Alignment.Center))
            }
            !current.imageUrl.isNullOrBlank() -> {
                AsyncImage(current.imageUrl, "Story image", Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                current.content?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        it,
                        color = Color.White,
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                            .background(Color.Black.copy(alpha = 0.5f)).padding(24.dp),
                    )
                }
            }
            else -> Box(
                Modifier.fillMaxSize().background(Brush.verticalGradient(storyCategory(current.category).gradient)).padding(32.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(current.content.orEmpty(), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            }
        }
        Row(
            Modifier.fillMaxWidth().statusBarsPadding().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (current != null) {
                AsyncImage(current.profiles?.avatarUrl, null, Modifier.size(36.dp).clip(CircleShape).background(Color.Gray), contentScale = ContentScale.Crop)
                Spacer(Modifier.width(8.dp))
            }
            Column(Modifier.weight(1f)) {
                if (current != null) {
                    Text(current.profiles?.fullName ?: "Doctor", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                    Text(timeAgo(current.createdAt), color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp)
                }
            }
            IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.Default.Close, "Close", tint = Color.White) }
        }
    }
}
