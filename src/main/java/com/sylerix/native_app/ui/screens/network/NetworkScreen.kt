/*
 * Lists professional profiles with an avatar, a name and a one-line subtitle, and each row opens
 * that user's profile. LoadedList gets the scaffold padding, a lambda that calls
 * repo.fetchProfiles, an icon, the text "No professionals yet" and a block that lays out the
 * profiles it hands back. Navigation goes through the passed NavController, both for the back bar
 * and for the route built from a profile id.
 */
package com.sylerix.native_app.ui.screens.network

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.People
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.screens.LoadedList
import com.sylerix.native_app.navigation.Screen
import com.sylerix.native_app.ui.screens.settings.BackTopBar
import com.sylerix.native_app.ui.theme.BackgroundWhite
import com.sylerix.native_app.ui.theme.CardBorder
import com.sylerix.native_app.ui.theme.Primary100
import com.sylerix.native_app.ui.theme.TextPrimary
import com.sylerix.native_app.ui.theme.TextSecondary

@Composable
fun NetworkScreen(navController: NavController, repo: RoundsRepository) {
    Scaffold(
        topBar = { BackTopBar("Network", navController) },
        containerColor = BackgroundWhite
    ) { padding ->
        LoadedList(padding, { repo.fetchProfiles() }, Icons.Outlined.People, "No professionals yet") { profiles ->
            LazyColumn(Modifier.fillMaxSize()) {
                // The id is the lazy-list key, so rows keep their identity when the list changes.
                // Keys must be unique within the list, because Compose rejects duplicate keys.
                items(profiles, key = { it.id }) { p ->
                    Row(
                        Modifier.fillMaxWidth()
                            .clickable { navController.navigate(Screen.UserProfile.createRoute(p.id)) }
                            .padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The background comes after the clip, so the Primary100 fill is circular
                        // and shows behind the image. It is seen while the image loads or when
                        // there is no image.
                        AsyncImage(
                            model = p.avatarUrl, contentDescription = null,
                            modifier = Modifier.size(44.dp).clip(CircleShape).background(Primary100),
                            contentScale = ContentScale.Crop
                        )
                        // The spacer keeps 12 dp between the avatar and the text column.
                        Spacer(Modifier.width(12.dp))
                        Column {
                            // A profile with no fullName is shown as "Doctor".
                            Text(p.fullName ?: "Doctor", color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                            // The subtitle uses specialty, or profession only when specialty is
                            // null, then hospital. Nulls are dropped, blank strings are filtered
                            // out and the rest are joined with " · ". For example, specialty null,
                            // profession "Nurse" and hospital "General" give "Nurse · General". A
                            // specialty of "" is not null, so profession is not used and only the
                            // hospital remains. When nothing is left, no subtitle Text is drawn at
                            // all.
                            listOfNotNull(p.specialty ?: p.profession, p.hospital).filter { it.isNotBlank() }
                                .takeIf { it.isNotEmpty() }
                                ?.let { Text(it.joinToString(" · "), color = TextSecondary, fontSize = 13.sp) }
                        }
                    }
                    // The divider sits inside each item, so every row is followed by one, the last
                    // row included.
                    HorizontalDivider(color = CardBorder)
                }
            }
        }
    }
}
