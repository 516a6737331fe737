package com.sylerix.native_app.ui.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.SystemUpdate
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.sylerix.native_app.BuildConfig
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.navigation.Screen
import com.sylerix.native_app.ui.theme.BackgroundWhite
import com.sylerix.native_app.ui.theme.CardBorder
import com.sylerix.native_app.ui.theme.MedicalRed
import com.sylerix.native_app.ui.theme.TextPrimary
import com.sylerix.native_app.ui.theme.TextSecondary
import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(navController: NavController, repo: RoundsRepository, onSignOut: () -> Unit) {
    val scope = rememberCoroutineScope()
    Scaffold(
        topBar = { BackTopBar("Settings", navController) },
        containerColor = BackgroundWhite
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            SettingsRow(Icons.Outlined.SystemUpdate, "Check for updates", TextPrimary) {
                navController.navigate(Screen.CheckForUpdates.route)
            }
            HorizontalDivider(color = CardBorder)
            SettingsRow(Icons.AutoMirrored.Outlined.Logout, "Sign out", MedicalRed) {
                scope.launch { runCatching { repo.signOut() }; onSignOut() }
            }
            HorizontalDivider(color = CardBorder)
            SettingsRow(Icons.Outlined.Info, "Version ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})", TextSecondary, null)
        }
    }
}

@Composable
private fun SettingsRow(icon: ImageVector, label: String, color: Color, onClick: (() -> Unit)?) {
    Row(
        modifier = Modifier.fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, null, tint = color)
        Spacer(Modifier.width(16.dp))
        Text(label, color = color, fontSize = 16.sp)
    }
}

/** Top bar of a pushed screen: its title and a back arrow that pops it. */
@Composable
internal fun BackTopBar(title: String, navController: NavController) {
    TopAppBar(
        title = { Text(title, fontWeight = FontWeight.Bold, color = TextPrimary) },
        navigationIcon = {
            IconButton(onClick = { navController.popBackStack() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = TextPrimary)
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = BackgroundWhite)
    )
}
