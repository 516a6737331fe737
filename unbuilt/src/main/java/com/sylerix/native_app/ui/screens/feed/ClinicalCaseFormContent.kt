/*
 * Renders the clinical-case fields inside an animated-visibility content block. It reads five
 * caller-owned MutableState<String> holders and passes their current values, plus one setter
 * callback per field, into ClinicalCaseForm. Each field follows the same read, remember and pass
 * sequence: the value is read during invoke, then a cached lambda that writes back to the same
 * holder is fetched or created in its own replace group. An edit flows from the form through its
 * callback into the holder, which invalidates this block so it runs again and reads the new text.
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
 * Keeps references to the caller's state holders, so the typed values live outside this object and
 * persist across recompositions; implementing the three-argument function type lets it be passed
 * where a content lambda taking scope, composer and change flags is expected.
 */
internal class ClinicalCaseFormContent(
    private val chiefComplaint: MutableState<String>,
    private val patientAge: MutableState<String>,
    private val patientGender: MutableState<String>,
    private val clinicalFindings: MutableState<String>,
    private val diagnosis: MutableState<String>,
) : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
    /**
     * The five replace groups must run in the same order on every call, because remembered slots
     * are matched by position; reordering or skipping one would hand a callback the wrong cached
     * value.
     */
    override fun invoke(scope: AnimatedVisibilityScope, composer: Composer, changed: Int) {
        sourceInformation(
            composer,
            "C307@15805L23,307@15842L19,307@15878L22,307@15920L25,307@15958L18,307@15772L205:CreatePostScreen.kt#c2ix3a"
        )
        // Tracing is started only when a trace is active, and the traceEventEnd at the bottom is
        // guarded by the same check, so no trace work happens when tracing is off.
        if (isTraceInProgress()) {
            traceEventStart(
                505226985,
                changed,
                -1,
                "com.sylerix.native_app.ui.screens.feed.CreatePostScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CreatePostScreen.kt:307)"
            )
        }
        // Reading value here, during composition, subscribes this block to the holder, so a later
        // write causes it to run again with the new text.
        val chiefComplaintText = chiefComplaint.value
        // Callbacks are created once and cached in the composition.
        composer.startReplaceGroup(2100981507)
        sourceInformation(composer, "CC(remember):CreatePostScreen.kt#9igjgp")
        // On the first composition the slot holds Composer.Empty, so the lambda is built and
        // stored; on later runs the stored instance comes back, so ClinicalCaseForm receives the
        // same callback object each time.
        var onChiefComplaintChange = composer.rememberedValue()
        if (onChiefComplaintChange === Composer.Empty) {
            onChiefComplaintChange = { it: String -> chiefComplaint.value = it }
            composer.updateRememberedValue(onChiefComplaintChange)
        }
        composer.endReplaceGroup()
        val patientAgeText = patientAge.value
        composer.startReplaceGroup(2100982687)
        sourceInformation(composer, "CC(remember):CreatePostScreen.kt#9igjgp")
        var onPatientAgeChange = composer.rememberedValue()
        if (onPatientAgeChange === Composer.Empty) {
            onPatientAgeChange = { it: String -> patientAge.value = it }
            composer.updateRememberedValue(onPatientAgeChange)
        }
        composer.endReplaceGroup()
        val patientGenderText = patientGender.value
        composer.startReplaceGroup(2100983842)
        sourceInformation(composer, "CC(remember):CreatePostScreen.kt#9igjgp")
        var onPatientGenderChange = composer.rememberedValue()
        if (onPatientGenderChange === Composer.Empty) {
            onPatientGenderChange = { it: String -> patientGender.value = it }
            composer.updateRememberedValue(onPatientGenderChange)
        }
        composer.endReplaceGroup()
        val clinicalFindingsText = clinicalFindings.value
        composer.startReplaceGroup(2100985189)
        sourceInformation(composer, "CC(remember):CreatePostScreen.kt#9igjgp")
        var onClinicalFindingsChange = composer.rememberedValue()
        if (onClinicalFindingsChange === Composer.Empty) {
            onClinicalFindingsChange = { it: String -> clinicalFindings.value = it }
            composer.updateRememberedValue(onClinicalFindingsChange)
        }
        composer.endReplaceGroup()
        val diagnosisText = diagnosis.value
        composer.startReplaceGroup(2100986398)
        sourceInformation(composer, "CC(remember):CreatePostScreen.kt#9igjgp")
        var onDiagnosisChange = composer.rememberedValue()
        if (onDiagnosisChange === Composer.Empty) {
            onDiagnosisChange = { it: String -> diagnosis.value = it }
            composer.updateRememberedValue(onDiagnosisChange)
        }
        composer.endReplaceGroup()
        // rememberedValue returns an untyped value, so each callback is cast back to its function
        // type; the casts hold because each slot is only ever filled with the matching lambda
        // above.
        @Suppress("UNCHECKED_CAST")
        ClinicalCaseForm(
            chiefComplaint = chiefComplaintText,
            onChiefComplaintChange = onChiefComplaintChange as (String) -> Unit,
            patientAge = patientAgeText,
            onPatientAgeChange = onPatientAgeChange as (String) -> Unit,
            patientGender = patientGenderText,
            onPatientGenderChange = onPatientGenderChange as (String) -> Unit,
            clinicalFindings = clinicalFindingsText,
            onClinicalFindingsChange = onClinicalFindingsChange as (String) -> Unit,
            diagnosis = diagnosisText,
            onDiagnosisChange = onDiagnosisChange as (String) -> Unit,
            composer = composer,
            changed = 818089008
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
