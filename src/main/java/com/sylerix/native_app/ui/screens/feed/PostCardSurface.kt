/*
 * Draws a white rounded pill with one circular emoji button per entry in reactions. Tapping a
 * button records it as the selected reaction, closes the pill and calls the like callback. The two
 * MutableState fields are shared with the caller, which decides when the pill is shown and reads
 * which reaction was chosen.
 */
package com.sylerix.native_app.ui.screens.feed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// --- Surface do pill de reações ---
class PostCardSurface(private val haptic: HapticFeedback, private val onLike: () -> Unit, private val selectedReaction: MutableState<Reaction?>, private val showReactions: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        Surface(
            modifier = Modifier.padding(4.dp),
            shape = RoundedCornerShape(26.dp),
            color = Color.White,
            shadowElevation = 16.dp,
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Buttons keep the order of reactions. Each is a 42 dp circle, and the clip placed
                // before clickable also bounds the click ripple to that circle.
                reactions.forEach { r ->
                    Box(
                        modifier = Modifier
                            .size(42.dp)
                            .clip(CircleShape)
                            .clickable {
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                // The selection is written before onLike runs, so the callback can
                                // already read the chosen reaction. Setting showReactions to false
                                // closes the pill.
                                selectedReaction.value = r
                                showReactions.value = false
                                onLike()
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(r.emoji, fontSize = 22.sp)
                    }
                }
            }
        }
    }
}
