/*
 * Draws one chip per sort option and highlights the chip whose index matches the shared
 * selected-index state. Tapping any chip writes its index into that state, so every chip that
 * reads the state recomposes with the new highlight.
 */
package com.sylerix.native_app.ui.screens.opinions

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sylerix.native_app.ui.theme.CardBorder
import com.sylerix.native_app.ui.theme.Primary50
import com.sylerix.native_app.ui.theme.Primary600
import com.sylerix.native_app.ui.theme.Primary700
import com.sylerix.native_app.ui.theme.TextSecondary

// One sort chip of the horizontal sort list; tapping it selects its index.
@Composable
internal fun LazyItemScope.SortChipItemContent(
    index: Int,
    selectedSortState: MutableIntState,
    sorts: List<String>,
) {
    // Selection is worked out on each composition from the shared state. With intValue 2, only the
    // chip at index 2 gets a Primary50 fill, a Primary600 border and semibold Primary700 text.
    // Every other chip falls back to a white fill, a CardBorder outline and normal TextSecondary
    // text.
    val selected = selectedSortState.intValue == index
    // The click lambda is remembered per index. Tapping a chip that is already selected writes the
    // same index again, which leaves the state's value unchanged.
    Surface(
        onClick = remember(index) { { selectedSortState.intValue = index } },
        shape = RoundedCornerShape(20.dp),
        color = if (selected) Primary50 else Color.White,
        border = BorderStroke(1.5.dp, if (selected) Primary600 else CardBorder),
    ) {
        // index must lie within sorts, or this lookup throws IndexOutOfBoundsException.
        Text(
            sorts[index],
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = if (selected) Primary700 else TextSecondary,
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}
