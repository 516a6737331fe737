/*
 * Draws a single full-screen introduction: the logo, the app name and a one-sentence pitch,
 * centred on the page, with a full-width button at the bottom. Nothing is stored here. The only
 * way out is the button, which calls the onFinish callback supplied by the caller.
 */
package com.sylerix.native_app.ui.screens.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sylerix.native_app.R
import com.sylerix.native_app.ui.theme.TextPrimary
import com.sylerix.native_app.ui.theme.TextSecondary

/**
 * First-launch introduction; "Get started" calls [onFinish].
 */
@Composable
fun OnboardingScreen(onFinish: () -> Unit) {
    // systemBarsPadding comes before the inner padding, so the 24 dp and 28 dp insets are measured
    // from the edges of the system bars, not from the screen edges.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .systemBarsPadding()
            .padding(horizontal = 24.dp, vertical = 28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // This spacer and the one below the text share the same weight, so they split the spare
        // height equally. That keeps the logo and text block at the vertical centre and pushes the
        // button to the bottom.
        Spacer(modifier = Modifier.weight(1f))
        // The logo is fixed at 88 dp whatever the image's own size.
        Image(
            painter = painterResource(id = R.drawable.rounds_logo),
            contentDescription = "Rounds logo",
            modifier = Modifier.size(88.dp),
        )
        // The gap between the logo and the app name is 20 dp.
        Spacer(modifier = Modifier.height(20.dp))
        Text("Rounds", color = TextPrimary, fontSize = 32.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(12.dp))
        // The centred pitch uses a 24 sp line height, so wrapped lines keep even spacing.
        Text(
            text = "Share cases, opinions and locums with healthcare professionals near you.",
            color = TextSecondary,
            fontSize = 16.sp,
            lineHeight = 24.sp,
            textAlign = TextAlign.Center,
        )
        // The second weighted spacer takes the other half of the free height, which puts the
        // button at the bottom.
        Spacer(modifier = Modifier.weight(1f))
        // A tap calls onFinish directly and does nothing else; what happens next is up to the
        // caller.
        Button(
            onClick = onFinish,
            modifier = Modifier.fillMaxWidth().height(56.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = TextPrimary, contentColor = Color.White),
        ) {
            // The label is white on the TextPrimary container set by the button colors.
            Text("Get started", fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
