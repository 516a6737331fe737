/*
 * Lays out a video call screen on a dark background, with the shared call header centred, a small
 * self-view tile at the top right and three round controls along the bottom. The timer, header and
 * buttons come from helpers shared with the voice call screen. Mute and camera are local flags
 * that only change what is drawn: the tile shows a You label while the camera flag is on and an
 * off icon otherwise. End call pops the back stack.
 */
package com.sylerix.native_app.ui.screens.calls

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.sylerix.native_app.ui.theme.Error
import com.sylerix.native_app.ui.theme.Slate300
import com.sylerix.native_app.ui.theme.Slate700
import com.sylerix.native_app.ui.theme.Slate900

/**
 * Box stacks its children, so the header, tile and control row are each placed on their own
 * through align.
 */
@Composable
fun VideoCallScreen(navController: NavController, userId: String, userName: String, userAvatar: String) {
    val seconds = rememberCallSeconds()
    var muted by remember { mutableStateOf(false) }
    var cameraOn by remember { mutableStateOf(true) }
    Box(modifier = Modifier.fillMaxSize().background(Slate900).statusBarsPadding().navigationBarsPadding()) {
        Column(modifier = Modifier.align(Alignment.Center)) { CallHeader(userName, userAvatar, seconds) }
        Box(
            modifier = Modifier.align(Alignment.TopEnd).padding(16.dp).size(96.dp, 128.dp)
                .clip(RoundedCornerShape(12.dp)).background(Slate700),
            contentAlignment = Alignment.Center,
        ) {
            if (cameraOn) Text("You", color = Slate300, fontSize = 13.sp)
            else Icon(Icons.Default.VideocamOff, contentDescription = null, tint = Slate300)
        }
        Row(
            horizontalArrangement = Arrangement.SpaceEvenly,
            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(bottom = 48.dp),
        ) {
            // A toggle is drawn active, white with a green icon, in its off-like state, which is
            // why the camera button passes !cameraOn while mute passes muted.
            CallButton(if (muted) Icons.Default.MicOff else Icons.Default.Mic, if (muted) "Unmute" else "Mute", muted) { muted = !muted }
            // End call passes the Error colour as container and active as false, so it always
            // keeps that colour.
            CallButton(Icons.Default.CallEnd, "End call", false, Error) { navController.popBackStack() }
            CallButton(if (cameraOn) Icons.Default.Videocam else Icons.Default.VideocamOff, if (cameraOn) "Camera off" else "Camera on", !cameraOn) { cameraOn = !cameraOn }
        }
    }
}
