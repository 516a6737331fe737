/*
 * Draws a like button as an icon or emoji plus a label, and turns taps and long presses into
 * writes to state held by the caller. A long press only sets the showReactions flag. A tap toggles
 * selectedReaction, and only the selecting direction bumps likeBounce and calls onLike. Rendering
 * reads selectedReaction and likeScale on each recomposition. isLiked is a plain value fixed for
 * this instance, so the liked styling changes only when the caller passes a new value.
 */
package com.sylerix.native_app.ui.screens.feed

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sylerix.native_app.ui.theme.TextSecondary

/**
 * The class holds no state of its own, so the caller must keep these holders alive across
 * recompositions and share them with any code that reads them.
 */
class PostCardLikeButtonContent(
    private val haptic: HapticFeedback,
    private val onLike: () -> Unit,
    private val showReactions: MutableState<Boolean>,
    private val selectedReaction: MutableState<Reaction?>,
    private val likeBounce: MutableState<Int>,
    private val isLiked: Boolean,
    private val likeScale: State<Float>
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier
                .combinedClickable(
                    onLongClick = {
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        showReactions.value = true
                    },
                    onClick = {
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        if (selectedReaction.value != null) {
                            // Tapping again clears the selected reaction without calling onLike
                            selectedReaction.value = null
                        } else {
                            // Apply the first reaction
                            selectedReaction.value = reactions.first()
                            // This runs only when a reaction is selected, never when it is
                            // cleared, so observers get a new value each time a reaction is
                            // picked.
                            likeBounce.value++
                            onLike()
                        }
                    }
                )
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Reading the state here makes this row recompose when the selection changes. Only the
            // emoji is scaled by likeScale; the thumb icon is not.
            val currentReaction = selectedReaction.value
            if (currentReaction != null) {
                Text(
                    text = currentReaction.emoji,
                    fontSize = 18.sp,
                    modifier = Modifier.scale(likeScale.value)
                )
            } else {
                Icon(
                    imageVector = if (isLiked) Icons.Filled.ThumbUp else Icons.Outlined.ThumbUp,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = if (isLiked) Color(0xFF0A66C2) else TextSecondary
                )
            }
            Spacer(modifier = Modifier.width(4.dp))
            // Falls back to "Like" when no reaction is selected.
            val label = selectedReaction.value?.label ?: "Like"
            // Color and weight follow isLiked, not the selection. With a reaction chosen but
            // isLiked false, the reaction's label shows in TextSecondary at Medium weight. With
            // isLiked true and no reaction, the color falls back to the fixed blue.
            Text(
                text = label,
                fontSize = 12.sp,
                fontWeight = if (isLiked) FontWeight.Bold else FontWeight.Medium,
                color = if (isLiked) (selectedReaction.value?.color ?: Color(0xFF0A66C2)) else TextSecondary
            )
        }
    }
}
