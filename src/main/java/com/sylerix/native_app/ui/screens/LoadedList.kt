/*
 * A generic list-screen scaffold: LoadedList keeps the loaded result in remembered state, fills it
 * from a one-shot coroutine and branches on it at each recomposition.
 */
package com.sylerix.native_app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sylerix.native_app.ui.theme.Primary600
import com.sylerix.native_app.ui.theme.Slate300
import com.sylerix.native_app.ui.theme.TextSecondary

/**
 * Loads the rows once (a failed load counts as none); shows a spinner until then, the empty state
 * ([emptyIcon], [emptyText]) without rows, else [rows].
 */
@Composable
internal fun <T> LoadedList(
    padding: PaddingValues,
    load: suspend () -> List<T>,
    emptyIcon: ImageVector,
    emptyText: String,
    rows: @Composable (List<T>) -> Unit,
) {
    // null marks a load that is still running, as distinct from an empty result.
    var loaded by remember { mutableStateOf<List<T>?>(null) }
    // Keyed on Unit, the effect runs once when the list enters composition, not on recomposition
    // or when a new load lambda is passed; leaving composition cancels it and drops the result.
    LaunchedEffect(Unit) { loaded = runCatching { load() }.getOrDefault(emptyList()) }

    // The spinner, placeholder and rows all sit centred in a box that fills the padded area.
    Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
        // A local val lets the null and isEmpty checks smart-cast, which the delegated var cannot.
        val items = loaded
        when {
            items == null -> CircularProgressIndicator(color = Primary600)
            items.isEmpty() -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(emptyIcon, null, modifier = Modifier.size(56.dp), tint = Slate300)
                Spacer(Modifier.height(16.dp))
                Text(emptyText, color = TextSecondary, fontSize = 16.sp)
            }
            else -> rows(items)
        }
    }
}
