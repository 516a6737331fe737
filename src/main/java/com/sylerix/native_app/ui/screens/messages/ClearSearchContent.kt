/*
 * Renders the clear button for the search field: a close icon appears only while the query read
 * from the shared state is non-empty, and tapping it hands an empty string to setSearchQuery.
 */
package com.sylerix.native_app.ui.screens.messages

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sylerix.native_app.ui.theme.Slate600

@Composable
internal fun ClearSearchContent(searchQuery: MutableState<String>) {
    // On an empty query nothing is emitted, so the field's trailing slot stays blank.
    if (readSearchQuery(searchQuery).isNotEmpty()) {
        IconButton(onClick = { setSearchQuery(searchQuery, "") }) {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "Limpiar búsqueda",
                modifier = Modifier.size(18.dp),
                tint = Slate600,
            )
        }
    }
}
