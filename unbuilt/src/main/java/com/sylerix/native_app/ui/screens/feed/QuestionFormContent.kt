/*
 * Shows the question-post fields inside an animated-visibility block. It reads specialty and
 * urgency text from two caller-owned MutableState holders and passes them, with setter callbacks,
 * to QuestionForm. Each callback is remembered once in its own replace group and writes the edited
 * text back unchanged, with no trimming or checking, so an empty string is stored as is. The write
 * then invalidates this block, which re-runs and reads both holders again.
 */
package com.sylerix.native_app.ui.screens.feed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function3

internal class QuestionFormContent(
    private val questionSpecialty: MutableState<String>,
    private val questionUrgency: MutableState<String>,
) : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedVisibilityScope, composer: Composer, changed: Int) {
        sourceInformation(
            composer,
            "C313@16509L26,313@16554L24,313@16477L102:CreatePostScreen.kt#c2ix3a"
        )
        // The trace start and the end at the bottom are both gated on isTraceInProgress, so they
        // stay paired and cost nothing when tracing is off.
        if (isTraceInProgress()) {
            traceEventStart(
                1512296743,
                changed,
                -1,
                "com.sylerix.native_app.ui.screens.feed.CreatePostScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CreatePostScreen.kt:313)"
            )
        }
        val specialtyText = questionSpecialty.value
        // Callbacks are created once and cached in the composition.
        composer.startReplaceGroup(2101004038)
        sourceInformation(composer, "CC(remember):CreatePostScreen.kt#9igjgp")
        // The two remember groups run in a fixed order on each call; reordering or skipping one
        // would shift which cached slot each rememberedValue call reads.
        var onSpecialtyChange = composer.rememberedValue()
        if (onSpecialtyChange === Composer.Empty) {
            onSpecialtyChange = { it: String -> questionSpecialty.value = it }
            composer.updateRememberedValue(onSpecialtyChange)
        }
        composer.endReplaceGroup()
        val urgencyText = questionUrgency.value
        composer.startReplaceGroup(2101005476)
        sourceInformation(composer, "CC(remember):CreatePostScreen.kt#9igjgp")
        var onUrgencyChange = composer.rememberedValue()
        if (onUrgencyChange === Composer.Empty) {
            onUrgencyChange = { it: String -> questionUrgency.value = it }
            composer.updateRememberedValue(onUrgencyChange)
        }
        composer.endReplaceGroup()
        // The casts restore the function types lost because rememberedValue returns an untyped
        // value; they hold because each slot only ever stores the lambda built just above it.
        @Suppress("UNCHECKED_CAST")
        QuestionForm(
            specialty = specialtyText,
            onSpecialtyChange = onSpecialtyChange as (String) -> Unit,
            urgency = urgencyText,
            onUrgencyChange = onUrgencyChange as (String) -> Unit,
            composer = composer,
            changed = 3120
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
