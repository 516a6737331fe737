/*
 * Shows a welcome screen whose parts appear in three timed stages: first the logo scales up, then
 * the headline block fades and slides into place, then the action footer does the same. Three
 * boolean flags hold the stage; a one-shot effect flips them in order with delays, and each flag
 * sets the target of one or two `animateFloatAsState` values. Modifiers on the logo and on the two
 * columns read those values. Both buttons only call the caller's callbacks, so navigation lives
 * outside this screen and its only state is the animation flags.
 */
package com.sylerix.native_app.ui.screens.auth

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sylerix.native_app.R
import com.sylerix.native_app.ui.theme.Primary600
import com.sylerix.native_app.ui.theme.Primary700
import com.sylerix.native_app.ui.theme.Slate200
import com.sylerix.native_app.ui.theme.Slate300
import com.sylerix.native_app.ui.theme.TextPrimary
import com.sylerix.native_app.ui.theme.TextSecondary
import com.sylerix.native_app.ui.theme.TextTertiary
import kotlinx.coroutines.delay

/**
 * Each callback is passed unchanged as an `onClick` and runs on every tap, with no guard against
 * repeated taps. The screen itself never navigates.
 */
@Composable
fun WelcomeScreen(
    onCreateAccount: () -> Unit,
    onLogin: () -> Unit
) {
    // The flags use `remember`, not `rememberSaveable`, so they reset to false whenever the screen
    // leaves composition or its activity is recreated, and the entrance sequence then plays again.
    // They start false so the first frame draws the start values and the animations have somewhere
    // to move from; starting them true would make each animated value begin at its target.
    var startAnim by remember { mutableStateOf(false) }
    var showContent by remember { mutableStateOf(false) }
    var showButtons by remember { mutableStateOf(false) }

    // The logo starts at 0.6 scale. A medium-bouncy spring overshoots slightly past 1 before it
    // settles. `Modifier.scale` changes only drawing, not layout, so the 64dp slot stays fixed and
    // the title beside it does not shift while the logo grows.
    val logoScale by animateFloatAsState(
        targetValue = if (startAnim) 1f else 0.6f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = Spring.StiffnessMediumLow
        ),
        label = "logoScale"
    )

    // This fade runs for 700ms and begins 250ms after launch, so the headline is fully opaque
    // about 950ms after the screen first composes.
    val contentAlpha by animateFloatAsState(
        targetValue = if (showContent) 1f else 0f,
        animationSpec = tween(durationMillis = 700, easing = FastOutSlowInEasing),
        label = "contentAlpha"
    )

    // The float is turned into dp where it is used, so the headline starts 30dp below its resting
    // place and rises. The low-bouncy spring lets it pass 0 slightly before it settles.
    val contentOffsetY by animateFloatAsState(
        targetValue = if (showContent) 0f else 30f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioLowBouncy,
            stiffness = Spring.StiffnessMediumLow
        ),
        label = "contentOffsetY"
    )

    // The footer flag turns true 650ms after launch (250 + 400). With a 600ms fade, the buttons
    // become fully opaque about 1250ms in, well after the headline.
    val buttonsAlpha by animateFloatAsState(
        targetValue = if (showButtons) 1f else 0f,
        animationSpec = tween(durationMillis = 600, easing = FastOutSlowInEasing),
        label = "buttonsAlpha"
    )

    // The no-bounce spring brings the footer up its 20dp without overshoot, so it never moves
    // above its resting place.
    val buttonsOffsetY by animateFloatAsState(
        targetValue = if (showButtons) 0f else 20f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioNoBouncy,
            stiffness = Spring.StiffnessMediumLow
        ),
        label = "buttonsOffsetY"
    )

    // Keyed on `Unit`, this coroutine runs once each time the screen enters composition. If the
    // screen leaves mid-sequence, the coroutine is cancelled and any flag not yet set stays false
    // until the next entry.
    LaunchedEffect(Unit) {
        startAnim = true
        // These delays alone create the stagger. Changing one shifts every later stage by the same
        // amount.
        delay(250)
        showContent = true
        delay(400)
        showButtons = true
    }

    // Vertical gradient background: white fading to a faint tint
    val bgGradient = Brush.verticalGradient(
        colors = listOf(
            Color.White,
            Color(0xFFFAFDFB),
            Color(0xFFF5FAF7)
        ),
        startY = 0f,
        endY = Float.POSITIVE_INFINITY
    )

    // The gradient's infinite `endY` makes it span the box's full drawn height. The background is
    // applied before `systemBarsPadding`, so it paints behind the status and navigation bars while
    // all content stays inset from them.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(bgGradient)
            .systemBarsPadding(),
        contentAlignment = Alignment.TopStart
    ) {
        // The column fills the whole height. Its `Top` arrangement, together with the weighted
        // spacer further down, keeps the header and headline at the top and pushes the footer to
        // the bottom.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // This fixed gap places the brand row below the inset top edge.
            Spacer(modifier = Modifier.height(56.dp))

            // ─── Brand Header ────────────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The image gets a content description so screen readers announce it. The title
                // text beside it has none and is read as plain text.
                Image(
                    painter = painterResource(id = R.drawable.rounds_logo),
                    contentDescription = "Rounds Logo",
                    modifier = Modifier
                        .size(64.dp)
                        .scale(logoScale)
                )
                // This space separates the logo from the title. The scaling logo does not move it,
                // because scaling leaves layout untouched.
                Spacer(modifier = Modifier.width(14.dp))
                Text(
                    text = "Rounds",
                    color = TextPrimary,
                    fontSize = 34.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = (-0.5).sp
                )
            }

            // This fixed gap sits between the brand row and the animated headline block.
            Spacer(modifier = Modifier.height(64.dp))

            // ─── Main Headline & Subtitle ──────────────────────────────
            Column(
                modifier = Modifier
                    .alpha(contentAlpha)
                    .offset(y = contentOffsetY.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The three headline lines are separate `Text`s with matching style. Alpha and
                // offset sit on the parent column, so they fade and slide as one block. Offset
                // does not change layout, so the spacer and footer below stay put during the
                // slide.
                Text(
                    text = "Connect,",
                    color = TextPrimary,
                    fontSize = 44.sp,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = (-1.0).sp,
                    lineHeight = 52.sp
                )
                Text(
                    text = "collaborate,",
                    color = TextPrimary,
                    fontSize = 44.sp,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = (-1.0).sp,
                    lineHeight = 52.sp
                )
                // The last word and its period share a row so the period can take the accent
                // color. The period leaves out the negative letter spacing the words use.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "cure",
                        color = TextPrimary,
                        fontSize = 44.sp,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = (-1.0).sp,
                        lineHeight = 52.sp
                    )
                    // Prominent Period accent
                    Text(
                        text = ".",
                        color = Primary600,
                        fontSize = 44.sp,
                        fontWeight = FontWeight.ExtraBold,
                        lineHeight = 52.sp
                    )
                }

                // This gap sits between the headline and the subtitle, inside the animated block.
                Spacer(modifier = Modifier.height(24.dp))

                // The explicit newline fixes where the subtitle breaks, whatever the screen width,
                // unless the first part is too long for one line.
                Text(
                    text = "The professional network where\nhealthcare communities connect.",
                    color = TextSecondary,
                    fontSize = 17.sp,
                    lineHeight = 26.sp,
                    letterSpacing = 0.1.sp
                )
            }

            // The weight takes all height left over by the fixed items, so the footer rests at the
            // bottom. On short screens it can shrink to zero.
            Spacer(modifier = Modifier.weight(1f))

            // ─── Actions Footer ──────────────────────────────────────────────────
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .alpha(buttonsAlpha)
                    .offset(y = buttonsOffsetY.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Primary CTA
                Button(
                    onClick = onCreateAccount,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(58.dp)
                        .shadow(
                            elevation = 8.dp,
                            shape = RoundedCornerShape(29.dp),
                            spotColor = TextPrimary.copy(alpha = 0.15f),
                            ambientColor = TextPrimary.copy(alpha = 0.1f)
                        ),
                    shape = RoundedCornerShape(29.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = TextPrimary,
                        contentColor = Color.White
                    ),
                    elevation = ButtonDefaults.buttonElevation(0.dp)
                ) {
                    // The button around this label has a 29dp corner radius, half its 58dp height,
                    // which gives fully round ends. Its built-in elevation is zero, so only the
                    // `shadow` modifier draws a shadow, tinted with low-alpha `TextPrimary`.
                    Text(
                        text = "Create account",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                        letterSpacing = 0.2.sp
                    )
                }

                // The same 18dp spacing sits above and below the divider row, so "Or" is centred
                // vertically between the two buttons.
                Spacer(modifier = Modifier.height(18.dp))

                // Sophisticated OR Divider
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Both lines have weight 1, so they split the width left over by the padded
                    // "Or" equally and keep it centred.
                    HorizontalDivider(
                        modifier = Modifier.weight(1f),
                        thickness = 0.5.dp,
                        color = Slate200
                    )
                    Text(
                        text = "Or",
                        modifier = Modifier.padding(horizontal = 20.dp),
                        color = TextTertiary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                    // This line matches the first in thickness and colour so the divider looks
                    // symmetric.
                    HorizontalDivider(
                        modifier = Modifier.weight(1f),
                        thickness = 0.5.dp,
                        color = Slate200
                    )
                }

                // This matches the spacing above the divider.
                Spacer(modifier = Modifier.height(18.dp))

                // Secondary CTA
                OutlinedButton(
                    onClick = onLogin,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(58.dp),
                    shape = RoundedCornerShape(29.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = TextPrimary
                    ),
                    border = ButtonDefaults.outlinedButtonBorder.copy(
                        brush = Brush.horizontalGradient(
                            colors = listOf(Slate300, Slate300)
                        )
                    )
                ) {
                    // The outlined button has the same height and shape as the primary one. Its
                    // border brush is a gradient between two identical `Slate300` stops, which
                    // draws a single solid colour through the default border's brush slot.
                    Text(
                        text = "I already have an account",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                        letterSpacing = 0.2.sp
                    )
                }

                // This gap sits between the buttons and the legal text.
                Spacer(modifier = Modifier.height(20.dp))

                // Legal Disclaimers
                val annotatedText = buildAnnotatedString {
                    // Only the two linked phrases get Primary700 and medium weight. The
                    // surrounding text inherits TextSecondary from the Text below.
                    append("By signing up, you agree to our ")
                    // `withStyle` applies the span only to text appended inside its lambda. Later
                    // `append` calls return to the `Text`'s own colour and weight.
                    withStyle(
                        SpanStyle(
                            color = Primary700,
                            fontWeight = FontWeight.Medium
                        )
                    ) {
                        append("Terms, Rules & Policies")
                    }
                    // The joining text is appended outside any span, so it stays plain.
                    append(", and ")
                    withStyle(
                        SpanStyle(
                            color = Primary700,
                            fontWeight = FontWeight.Medium
                        )
                    ) {
                        append("Privacy Policy")
                    }
                    // The final period also lies outside the span, so it takes the default
                    // secondary colour.
                    append(".")
                }

                // `Text` colour applies only where no span sets one. Centering happens within the
                // width left after the 12dp side padding, so wrapped lines centre under the
                // buttons.
                Text(
                    text = annotatedText,
                    color = TextSecondary,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 18.sp,
                    modifier = Modifier.padding(horizontal = 12.dp)
                )

                // This small gap sits between the legal text and the version line.
                Spacer(modifier = Modifier.height(10.dp))

                // Version/System subtitle
                Text(
                    text = "Version 15.20.0",
                    color = TextTertiary,
                    fontSize = 12.sp,
                    letterSpacing = 0.3.sp
                )
            }

            // This fixed bottom margin adds to the system bar inset below the footer.
            Spacer(modifier = Modifier.height(28.dp))
        }
    }
}
