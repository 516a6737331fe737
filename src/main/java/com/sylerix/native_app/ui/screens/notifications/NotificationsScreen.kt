/*
 * Shows the user's notifications, newest-first order being whatever repo.fetchNotifications
 * returns, as a divided list. LoadedList gets the scaffold padding, the fetch lambda, an icon and
 * the text "No notifications yet", and it passes the loaded list to the block that builds the
 * rows. Read state changes only how a row looks: unread rows get a tinted background and a bolder
 * title. Nothing here marks a notification as read.
 */
package com.sylerix.native_app.ui.screens.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.NotificationsNone
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.sylerix.native_app.ui.screens.settings.BackTopBar
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.screens.LoadedList
import com.sylerix.native_app.ui.theme.BackgroundWhite
import com.sylerix.native_app.ui.theme.CardBorder
import com.sylerix.native_app.ui.theme.Primary50
import com.sylerix.native_app.ui.theme.TextPrimary
import com.sylerix.native_app.ui.theme.TextSecondary
import com.sylerix.native_app.ui.theme.TextTertiary
import com.sylerix.native_app.util.timeAgo

@Composable
fun NotificationsScreen(navController: NavController, repo: RoundsRepository) {
    Scaffold(
        topBar = { BackTopBar("Notifications", navController) },
        containerColor = BackgroundWhite
    ) { padding ->
        LoadedList(padding, { repo.fetchNotifications() }, Icons.Outlined.NotificationsNone, "No notifications yet") { notifications ->
            LazyColumn(Modifier.fillMaxSize()) {
                // The id is the key, so each id must be unique within the list.
                items(notifications, key = { it.id }) { n ->
                    Row(
                        Modifier.fillMaxWidth().background(if (n.isRead) Color.White else Primary50).padding(16.dp)
                    ) {
                        // The weight gives the title and body column all the width the time label
                        // does not need, so long text wraps instead of pushing the time off
                        // screen.
                        Column(Modifier.weight(1f)) {
                            // Unread titles are SemiBold and read titles are Normal, matching the
                            // background tint.
                            Text(n.title, color = TextPrimary, fontSize = 15.sp, fontWeight = if (n.isRead) FontWeight.Normal else FontWeight.SemiBold)
                            // A notification with no body shows only its title.
                            n.body?.let { Text(it, color = TextSecondary, fontSize = 14.sp) }
                        }
                        // The spacer keeps at least 8 dp between the text and the time label.
                        Spacer(Modifier.width(8.dp))
                        // timeAgo turns createdAt into the relative time shown at the end of the
                        // row.
                        Text(timeAgo(n.createdAt), color = TextTertiary, fontSize = 12.sp)
                    }
                    // Each row is followed by a divider, the last row included.
                    HorizontalDivider(color = CardBorder)
                }
            }
        }
    }
}
