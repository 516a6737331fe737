/*
 * Draws the header of the messages screen: a title, a search toggle, a new-chat button and, below
 * them, a search field that animates in and out. Both states are owned by the caller; the toggle
 * button flips searchActive, and because the icon and AnimatedVisibility both read that value, one
 * click recomposes both together.
 */
package com.sylerix.native_app.ui.screens.messages

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sylerix.native_app.R
import com.sylerix.native_app.ui.theme.TextPrimary

@Composable
internal fun MessagesScreenBody(
    searchActive: MutableState<Boolean>,
    searchQuery: MutableState<String>,
) {
    // statusBarsPadding keeps the header clear of the system status bar.
    Column(modifier = Modifier.statusBarsPadding()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "Messages",
                color = TextPrimary,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.3).sp,
            )
            // The weighted spacer takes all leftover width, pushing both buttons to the right
            // edge.
            Spacer(Modifier.weight(1f))
            IconButton(
                onClick = { searchActive.value = !searchActive.value },
                modifier = Modifier.size(40.dp),
            ) {
                SearchToggleIcon(searchActive)
            }
            IconButton(onClick = {}, modifier = Modifier.size(40.dp)) {
                // Color.Unspecified draws the drawable in its own colors instead of tinting it.
                Icon(
                    painter = painterResource(R.drawable.add_new),
                    contentDescription = "New chat",
                    tint = Color.Unspecified,
                    modifier = Modifier.size(20.dp),
                )
            }
        }
        // The lambda returns -height, so the field enters from one full height above its resting
        // place and exits the same way, fading as it moves.
        AnimatedVisibility(
            visible = searchActive.value,
            enter = slideInVertically { -it } + fadeIn(),
            exit = slideOutVertically { -it } + fadeOut(),
        ) {
            // The query state comes from the caller, so it outlives this field leaving composition
            // when search is hidden.
            MessagesSearchField(searchQuery)
        }
    }
}
