package com.sylerix.native_app.ui.screens.notifications

import androidx.compose.foundation.background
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.NotificationsNone
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.sylerix.native_app.ui.screens.settings.BackTopBar
import com.sylerix.native_app.data.model.Notification
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.theme.BackgroundWhite
import com.sylerix.native_app.ui.theme.CardBorder
import com.sylerix.native_app.ui.theme.Primary50
import com.sylerix.native_app.ui.theme.Primary600
import com.sylerix.native_app.ui.theme.Slate300
import com.sylerix.native_app.ui.theme.TextPrimary
import com.sylerix.native_app.ui.theme.TextSecondary
import com.sylerix.native_app.ui.theme.TextTertiary
import com.sylerix.native_app.util.timeAgo

@Composable
fun NotificationsScreen(navController: NavController, repo: RoundsRepository) {
    var notifications by remember { mutableStateOf<List<Notification>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }

    LaunchedEffect(Unit) {
        notifications = runCatching { repo.fetchNotifications() }.getOrDefault(emptyList())
        loading = false
    }

    Scaffold(
        topBar = { BackTopBar("Notifications", navController) },
        containerColor = BackgroundWhite
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            when {
                loading -> CircularProgressIndicator(color = Primary600)
                notifications.isEmpty() -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Outlined.NotificationsNone, null, modifier = Modifier.size(56.dp), tint = Slate300)
                    Spacer(Modifier.height(16.dp))
                    Text("No notifications yet", color = TextSecondary, fontSize = 16.sp)
                }
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    items(notifications, key = { it.id }) { n ->
                        Row(
                            Modifier.fillMaxWidth().background(if (n.isRead) Color.White else Primary50).padding(16.dp)
                        ) {
                            Column(Modifier.weight(1f)) {
                                Text(n.title, color = TextPrimary, fontSize = 15.sp, fontWeight = if (n.isRead) FontWeight.Normal else FontWeight.SemiBold)
                                n.body?.let { Text(it, color = TextSecondary, fontSize = 14.sp) }
                            }
                            Spacer(Modifier.width(8.dp))
                            Text(timeAgo(n.createdAt), color = TextTertiary, fontSize = 12.sp)
                        }
                        HorizontalDivider(color = CardBorder)
                    }
                }
            }
        }
    }
}
