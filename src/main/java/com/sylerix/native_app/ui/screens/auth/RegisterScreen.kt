/*
 * Runs a two-step sign-up form whose fields all live in remembered state holders created here and
 * handed, as holders, to the step content, the back button and the submit call. One step counter
 * picks the title, the animated step body and which button shows. Step 1's Continue only advances
 * the counter, and step 2's button launches registerAccount in a coroutine scope bound to this
 * screen. A profession dialog, raised through its own flag, writes the chosen Profession into the
 * shared holder that gates Continue.
 */
package com.sylerix.native_app.ui.screens.auth

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.theme.TextPrimary
import com.sylerix.native_app.ui.theme.TextSecondary
import kotlinx.coroutines.launch

/**
 * Two-step sign-up: name, email and profession, then registration number and password.
 */
@Composable
fun RegisterScreen(repo: RoundsRepository, onBack: () -> Unit, onSuccess: () -> Unit) {
    // The scope ends with this screen's composition, so a registration still running when the
    // screen leaves is cancelled.
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    // Starts at 1, and in this function only Continue writes to it, setting 2; the back button
    // also receives this holder.
    val step = remember { mutableIntStateOf(1) }
    val fullName = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    // Stays null until a dialog row is tapped, and while it is null Continue stays disabled.
    val selectedProfession = remember { mutableStateOf<Profession?>(null) }
    val showProfessionDialog = remember { mutableStateOf(false) }
    val registrationNumber = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val showPassword = remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Remembered without keys because it keeps the holder objects, not their values, so later
    // edits reach it through the holders and it never needs rebuilding; the focusManager it keeps
    // is the one from first composition.
    val stepContent = remember {
        RegisterScreenStepContent(
            focusManager, fullName, email, selectedProfession, showProfessionDialog,
            registrationNumber, password, showPassword,
        )
    }
    // Read once per composition so the title, step label, animation target and button choice all
    // agree on the same step.
    val currentStep = readStep(step)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .systemBarsPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 12.dp),
    ) {
        // The factory returns a composable lambda that is invoked at once; it receives step as
        // well as onBack.
        RegisterScreenBackButtonLambda(onBack, step)()
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            if (currentStep == 1) "Create account" else "Your credentials",
            color = TextPrimary, fontSize = 30.sp, fontWeight = FontWeight.Bold,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text("Step $currentStep of 2", color = TextSecondary, fontSize = 15.sp)
        Spacer(modifier = Modifier.height(28.dp))
        // The body draws shownStep, not currentStep, so during the transition the outgoing and
        // incoming frames each draw the step they belong to instead of both showing the new one.
        AnimatedContent(targetState = currentStep, label = "registerStep") { shownStep ->
            with(stepContent) { invoke(shownStep) }
        }
        // Shown only while error holds text; nothing here clears it on a step change, so it stays
        // until something writes null.
        error.value?.let { RegisterScreenErrorText(it)() }
        Spacer(modifier = Modifier.height(24.dp))
        val buttonModifier = Modifier.fillMaxWidth().height(56.dp)
        val buttonShape = RoundedCornerShape(16.dp)
        val buttonColors = ButtonDefaults.buttonColors(containerColor = TextPrimary, contentColor = Color.White)
        // Any value other than 1 falls to the else branch and shows the submit button.
        if (currentStep == 1) {
            // Clearing focus first closes the keyboard before the step-2 fields appear; Continue
            // needs a non-blank name and email and a chosen profession, and the email's format is
            // not checked.
            Button(
                onClick = { focusManager.clearFocus(); writeStep(step, 2) },
                enabled = fullName.value.isNotBlank() && email.value.isNotBlank() && selectedProfession.value != null,
                modifier = buttonModifier, shape = buttonShape, colors = buttonColors,
            ) {
                Text("Continue", fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
            }
        } else {
            // The loading check runs at tap time, so a tap while loading reads true launches
            // nothing; the button needs a non-blank registration number but only a non-empty
            // password, so a password of spaces passes.
            Button(
                onClick = {
                    focusManager.clearFocus()
                    if (!readLoading(loading)) scope.launch {
                        // The form fields go in as holders, with loading and error, so
                        // registerAccount receives the holders themselves rather than snapshots of
                        // their values.
                        registerAccount(
                            repo, onSuccess, loading, error, email, password, fullName,
                            selectedProfession, registrationNumber,
                        )
                    }
                },
                enabled = registrationNumber.value.isNotBlank() && password.value.isNotEmpty(),
                modifier = buttonModifier, shape = buttonShape, colors = buttonColors,
            ) {
                // Given the loading holder so the button's content can follow it.
                with(RegisterScreenLoadingButtonContent(loading)) { invoke() }
            }
        }
    }

    // Dismissing or Cancel only clears the flag and keeps any earlier choice; a row tap sets the
    // profession first and then closes.
    if (showProfessionDialog.value) {
        AlertDialog(
            onDismissRequest = { writeShowProfessionDialog(showProfessionDialog, false) },
            confirmButton = {
                TextButton(onClick = { writeShowProfessionDialog(showProfessionDialog, false) }) { Text("Cancel") }
            },
            title = { Text("Select your profession") },
            text = {
                Column {
                    // Rows follow enum declaration order, so adding a Profession constant adds a
                    // row here with no other change.
                    Profession.entries.forEach { profession ->
                        Text(
                            profession.label,
                            color = TextPrimary,
                            fontSize = 16.sp,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    selectedProfession.value = profession
                                    writeShowProfessionDialog(showProfessionDialog, false)
                                }
                                .padding(vertical = 12.dp),
                        )
                    }
                }
            },
        )
    }
}

/**
 * As a val in an object, the icon lambda is created once and the same instance is shared wherever
 * it is used.
 */
internal object RegisterScreenComposableSingletons {
    /** The back arrow shown in the sign-in and sign-up back buttons. */
    val backArrowIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = TextPrimary)
    }
}

/**
 * Thin accessors over the holders; a read made during composition still subscribes the caller to
 * recomposition, just as a direct read of value would.
 */
internal fun readStep(state: MutableIntState): Int = state.intValue
internal fun writeStep(state: MutableIntState, value: Int) { state.intValue = value }
internal fun readFullName(state: MutableState<String>): String = state.value
internal fun writeFullName(state: MutableState<String>, value: String) { state.value = value }
internal fun readEmail(state: MutableState<String>): String = state.value
internal fun writeEmail(state: MutableState<String>, value: String) { state.value = value }
internal fun readProfession(state: MutableState<Profession?>): Profession? = state.value
internal fun writeShowProfessionDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readRegistrationNumber(state: MutableState<String>): String = state.value
internal fun writeRegistrationNumber(state: MutableState<String>, value: String) { state.value = value }
internal fun readPassword(state: MutableState<String>): String = state.value
internal fun writePassword(state: MutableState<String>, value: String) { state.value = value }
internal fun readShowPassword(state: MutableState<Boolean>): Boolean = state.value
internal fun writeShowPassword(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readLoading(state: MutableState<Boolean>): Boolean = state.value
internal fun writeLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun writeError(state: MutableState<String?>, value: String?) { state.value = value }
