/*
 * Shows the poll editor inside an animated-visibility block. It reads the question text and option
 * list from two caller-owned MutableState holders and hands both values, plus cached setter
 * callbacks, to PollForm. The question callback writes text straight back, while the options
 * callback trims the incoming list before storing it, so the list never grows past six entries
 * through this path. Each write invalidates this block, which then re-reads both holders.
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

internal class PollFormContent(
    private val pollQuestion: MutableState<String>,
    private val pollOptions: MutableState<List<String>>,
) : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedVisibilityScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C304@15534L21,304@15570L28,304@15511L88:CreatePostScreen.kt#c2ix3a")
        if (isTraceInProgress()) {
            traceEventStart(
                -712319360,
                changed,
                -1,
                "com.sylerix.native_app.ui.screens.feed.CreatePostScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CreatePostScreen.kt:304)"
            )
        }
        val question = pollQuestion.value
        // Callbacks are created once and cached in the composition.
        composer.startReplaceGroup(2100972833)
        sourceInformation(composer, "CC(remember):CreatePostScreen.kt#9igjgp")
        // Both callbacks are created only while their slot is still Composer.Empty and are reused
        // afterwards, which keeps each callback's identity stable for PollForm across
        // recompositions.
        var onQuestionChange = composer.rememberedValue()
        if (onQuestionChange === Composer.Empty) {
            onQuestionChange = { it: String -> pollQuestion.value = it }
            composer.updateRememberedValue(onQuestionChange)
        }
        composer.endReplaceGroup()
        val options = pollOptions.value
        composer.startReplaceGroup(2100973992)
        sourceInformation(composer, "CC(remember):CreatePostScreen.kt#9igjgp")
        var onOptionsChange = composer.rememberedValue()
        if (onOptionsChange === Composer.Empty) {
            // A poll keeps at most six options.
            onOptionsChange = { it: List<String> -> pollOptions.value = it.take(6) }
            composer.updateRememberedValue(onOptionsChange)
        }
        composer.endReplaceGroup()
        @Suppress("UNCHECKED_CAST")
        PollForm(
            question = question,
            onQuestionChange = onQuestionChange as (String) -> Unit,
            options = options,
            onOptionsChange = onOptionsChange as (List<String>) -> Unit,
            composer = composer,
            changed = 3120
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
