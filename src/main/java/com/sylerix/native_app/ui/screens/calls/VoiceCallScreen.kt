/*
 * Provides the pieces both call screens share and builds the voice call screen from them: a
 * seconds counter, its m:ss text, a round labelled button and a header. The counter is remembered
 * state advanced by a coroutine tied to whichever composable calls it, and the header formats
 * whatever count it is handed. The voice screen keeps mute and speaker as local flags, spreads the
 * header and button row to the top and bottom of a green background, and pops the back stack on
 * End call.
 */
package com.sylerix.native_app.ui.screens.calls

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.sylerix.native_app.ui.screens.messages.Avatar
import com.sylerix.native_app.ui.theme.DarkGreen
import com.sylerix.native_app.ui.theme.Error
import com.sylerix.native_app.ui.theme.Slate300
import kotlinx.coroutines.delay

/** The running call time in seconds, counted up once a second while the screen is shown. */
@Composable
internal fun rememberCallSeconds(): Int {
    // Starts at 0 each time the calling composable enters composition, so the count is not kept
    // across leaving and re-entering.
    var seconds by remember { mutableIntStateOf(0) }
    // Keyed on Unit, the loop starts once and is cancelled when the caller leaves composition,
    // which is what ends the otherwise endless while; it counts passes of a one-second delay
    // rather than reading a clock.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1000)
            seconds++
        }
    }
    return seconds
}

/**
 * Minutes are not wrapped into hours: 125 gives 2:05 and 3725 gives 62:05.
 */
internal fun formatCallTime(seconds: Int): String = "%d:%02d".format(seconds / 60, seconds % 60)

/** Round toggle or action button of the call screens, with its label below. */
@Composable
internal fun CallButton(icon: ImageVector, label: String, active: Boolean, container: Color = Color.White.copy(alpha = 0.15f), onClick: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // active overrides container: an active button is white with a DarkGreen icon, and an
        // inactive one uses container with a white icon.
        FilledIconButton(
            onClick = onClick,
            modifier = Modifier.size(64.dp),
            shape = CircleShape,
            colors = IconButtonDefaults.filledIconButtonColors(
                containerColor = if (active) Color.White else container,
                contentColor = if (active) DarkGreen else Color.White,
            ),
        ) {
            // The label doubles as the icon's content description, so screen readers hear the same
            // text that is shown below it.
            Icon(icon, contentDescription = label, modifier = Modifier.size(28.dp))
        }
        Spacer(Modifier.height(6.dp))
        Text(label, color = Slate300, fontSize = 12.sp)
    }
}

/** Who is called and the running call time; no calling service exists, so the screen is the call. */
@Composable
internal fun CallHeader(userName: String, userAvatar: String, seconds: Int) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
        Avatar(userAvatar, userName, 120)
        Spacer(Modifier.height(20.dp))
        Text(userName, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Text(formatCallTime(seconds), color = Slate300, fontSize = 16.sp)
    }
}

@Composable
fun VoiceCallScreen(navController: NavController, userId: String, userName: String, userAvatar: String) {
    val seconds = rememberCallSeconds()
    var muted by remember { mutableStateOf(false) }
    var speaker by remember { mutableStateOf(false) }
    // SpaceBetween pushes the header to the top and the button row to the bottom of the padded
    // column.
    Column(
        modifier = Modifier.fillMaxSize().background(DarkGreen).statusBarsPadding().navigationBarsPadding().padding(vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.SpaceBetween,
    ) {
        CallHeader(userName, userAvatar, seconds)
        Row(horizontalArrangement = Arrangement.SpaceEvenly, modifier = Modifier.fillMaxWidth()) {
            CallButton(if (muted) Icons.Default.MicOff else Icons.Default.Mic, if (muted) "Unmute" else "Mute", muted) { muted = !muted }
            CallButton(Icons.Default.CallEnd, "End call", false, Error) { navController.popBackStack() }
            // Speaker only flips this flag and the button's highlight; unlike the video screen's
            // camera toggle, it is drawn active when the flag is on.
            CallButton(Icons.AutoMirrored.Filled.VolumeUp, "Speaker", speaker) { speaker = !speaker }
        }
    }
}
