/*
 * Shows a centred, padded block that holds a lock icon, a fixed notice that messages are
 * encrypted, and a greeting that names the other participant. The greeting reads the profile from
 * a MutableState during composition, so when that state is assigned later, the item recomposes
 * with the real name.
 */
package com.sylerix.native_app.ui.screens.messages

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sylerix.native_app.data.model.Profile
import com.sylerix.native_app.ui.theme.Slate300
import com.sylerix.native_app.ui.theme.TextSecondary
import com.sylerix.native_app.ui.theme.TextTertiary

// Encryption notice and greeting prompt shown as an item of the chat message list.
@Composable
internal fun LazyItemScope.ChatEmptyStateItem(
    otherUser: MutableState<Profile?>,
) {
    // The 60dp padding applies on every side, which keeps the block well away from the list edges
    // and from neighbouring items.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(60.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // With a null contentDescription, accessibility services skip the icon, and the notice
            // text below carries the meaning.
            Icon(
                imageVector = Icons.Outlined.Lock,
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = Slate300,
            )
            Spacer(modifier = Modifier.height(12.dp))
            // The Column centres only the Text box, so TextAlign.Center is what keeps wrapped
            // lines of the notice centred.
            Text(
                text = "Messages are end-to-end encrypted",
                color = TextTertiary,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(8.dp))
            // If otherUser holds null, the greeting becomes "Say hi to your colleague!".
            val name = otherUser.value?.fullName ?: "your colleague"
            Text(
                text = "Say hi to $name!",
                color = TextSecondary,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}
