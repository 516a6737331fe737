/*
 * Picks the search toggle's icon from the search-active state. The glyph is Close while that state
 * reads as active and Search otherwise, and it is drawn at 22 dp in Slate600.
 */
package com.sylerix.native_app.ui.screens.messages

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sylerix.native_app.ui.theme.Slate600

/**
 * Shows Close while search is active and Search otherwise.
 */
@Composable
internal fun SearchToggleIcon(
    searchActive: MutableState<Boolean>,
) {
    // The glyph is chosen again from readSearchActive on every recomposition, and the description
    // stays "Search" in both states.
    Icon(
        imageVector = if (readSearchActive(searchActive)) Icons.Default.Close else Icons.Outlined.Search,
        contentDescription = "Search",
        modifier = Modifier.size(22.dp),
        tint = Slate600,
    )
}
