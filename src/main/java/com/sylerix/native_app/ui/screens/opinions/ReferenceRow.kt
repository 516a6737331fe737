/*
 * Renders one reference as a row with a link icon, its text and a close button. Pressing close
 * drops the entry at the given index from the shared list state, so anything reading that list
 * recomposes without it.
 */
package com.sylerix.native_app.ui.screens.opinions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sylerix.native_app.data.model.Reference
import com.sylerix.native_app.ui.theme.Primary700

@Composable
internal fun ReferenceRow(
    ref: Reference,
    index: Int,
    references: MutableState<List<Reference>>
) {
    Row(
        modifier = Modifier.padding(10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            Icons.Outlined.Link,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Primary700
        )
        Spacer(Modifier.width(8.dp))
        // Shows the label when present and falls back to the URL when it is null; weight(1f) lets
        // the text fill the space left between the icon and the button.
        Text(
            text = ref.label ?: ref.url,
            modifier = Modifier.weight(1f),
            fontSize = 13.sp,
            color = Primary700
        )
        IconButton(
            modifier = Modifier.size(20.dp),
            onClick = remember(index) {
                {
                    // Assigns a fresh copy instead of mutating in place, so the state sees a new
                    // value and its readers recompose; index must lie within the list or removeAt
                    // throws.
                    references.value = references.value.toMutableList().also { it.removeAt(index) }
                }
            }
        ) {
            Icon(Icons.Outlined.Close, contentDescription = null, modifier = Modifier.size(14.dp))
        }
    }
}
