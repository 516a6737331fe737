/*
 * Shows the research-post fields inside an animated-visibility block. It reads title, methodology,
 * key findings and references from four caller-owned MutableState holders and passes them, with
 * matching setter callbacks, to ResearchForm. The body repeats one step per field: read the
 * current value, then fetch or create a remembered lambda that writes edits back to that same
 * holder. Values are stored exactly as typed, with no length limit, and each write invalidates
 * this block so it re-runs and reads the new text.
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

/**
 * The four holders are supplied by the caller, so the typed text outlives this object and is
 * shared with anything else that reads those holders.
 */
internal class ResearchFormContent(
    private val researchTitle: MutableState<String>,
    private val methodology: MutableState<String>,
    private val keyFindings: MutableState<String>,
    private val references: MutableState<String>,
) : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedVisibilityScope, composer: Composer, changed: Int) {
        sourceInformation(
            composer,
            "C310@16178L22,310@16215L20,310@16250L20,310@16284L19,310@16150L154:CreatePostScreen.kt#c2ix3a"
        )
        if (isTraceInProgress()) {
            traceEventStart(
                -1138721784,
                changed,
                -1,
                "com.sylerix.native_app.ui.screens.feed.CreatePostScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CreatePostScreen.kt:310)"
            )
        }
        // Each read happens before its remember group and inside composition, which is what
        // registers this block to rerun when that field changes.
        val titleText = researchTitle.value
        // Callbacks are created once and cached in the composition.
        composer.startReplaceGroup(2100993442)
        sourceInformation(composer, "CC(remember):CreatePostScreen.kt#9igjgp")
        // The first composition finds Composer.Empty and stores a new lambda; every later run gets
        // the stored one back, so ResearchForm sees the same four callback objects and only the
        // text values change.
        var onTitleChange = composer.rememberedValue()
        if (onTitleChange === Composer.Empty) {
            onTitleChange = { it: String -> researchTitle.value = it }
            composer.updateRememberedValue(onTitleChange)
        }
        composer.endReplaceGroup()
        val methodologyText = methodology.value
        composer.startReplaceGroup(2100994624)
        sourceInformation(composer, "CC(remember):CreatePostScreen.kt#9igjgp")
        var onMethodologyChange = composer.rememberedValue()
        if (onMethodologyChange === Composer.Empty) {
            onMethodologyChange = { it: String -> methodology.value = it }
            composer.updateRememberedValue(onMethodologyChange)
        }
        composer.endReplaceGroup()
        val keyFindingsText = keyFindings.value
        composer.startReplaceGroup(2100995744)
        sourceInformation(composer, "CC(remember):CreatePostScreen.kt#9igjgp")
        var onKeyFindingsChange = composer.rememberedValue()
        if (onKeyFindingsChange === Composer.Empty) {
            onKeyFindingsChange = { it: String -> keyFindings.value = it }
            composer.updateRememberedValue(onKeyFindingsChange)
        }
        composer.endReplaceGroup()
        val referencesText = references.value
        composer.startReplaceGroup(2100996831)
        sourceInformation(composer, "CC(remember):CreatePostScreen.kt#9igjgp")
        var onReferencesChange = composer.rememberedValue()
        if (onReferencesChange === Composer.Empty) {
            onReferencesChange = { it: String -> references.value = it }
            composer.updateRememberedValue(onReferencesChange)
        }
        composer.endReplaceGroup()
        // The changed value passed on is a fixed literal and does not depend on this block's own
        // changed argument; the casts restore the callback types that rememberedValue does not
        // carry.
        @Suppress("UNCHECKED_CAST")
        ResearchForm(
            title = titleText,
            onTitleChange = onTitleChange as (String) -> Unit,
            methodology = methodologyText,
            onMethodologyChange = onMethodologyChange as (String) -> Unit,
            keyFindings = keyFindingsText,
            onKeyFindingsChange = onKeyFindingsChange as (String) -> Unit,
            references = referencesText,
            onReferencesChange = onReferencesChange as (String) -> Unit,
            composer = composer,
            changed = 12782640
        )
        // Closes the trace section opened at the top, under the same isTraceInProgress check.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
