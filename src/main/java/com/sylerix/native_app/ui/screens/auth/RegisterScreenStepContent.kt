/*
 * Chooses the form body for the current registration step inside an animated content transition.
 * Step 1 edits name, email and profession choice, and step 2 edits registration number and
 * password. Each field value is read from a state holder passed to the constructor, and each
 * change callback writes back to that same holder, so values survive moving between steps. Any
 * step number other than 1 or 2 renders nothing.
 */
package com.sylerix.native_app.ui.screens.auth

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusManager

internal class RegisterScreenStepContent(
    private val focusManager: FocusManager,
    private val fullName: MutableState<String>,
    private val email: MutableState<String>,
    private val selectedProfession: MutableState<Profession?>,
    private val showProfessionDialog: MutableState<Boolean>,
    private val registrationNumber: MutableState<String>,
    private val password: MutableState<String>,
    private val showPassword: MutableState<Boolean>,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(currentStep: Int) {
        when (currentStep) {
            // The callbacks are remembered without keys, so the lambdas created on first
            // composition here are reused on later recompositions.
            1 -> Step1Content(
                fullName = readFullName(fullName),
                onFullNameChange = remember { { writeFullName(fullName, it) } },
                email = readEmail(email),
                onEmailChange = remember { { writeEmail(email, it) } },
                selectedProfession = readProfession(selectedProfession),
                onShowProfessionDialog = remember { { writeShowProfessionDialog(showProfessionDialog, true) } },
                focusManager = focusManager,
            )
            2 -> Step2Content(
                profession = readProfession(selectedProfession)!!,
                registrationNumber = readRegistrationNumber(registrationNumber),
                onRegistrationNumberChange = remember { { writeRegistrationNumber(registrationNumber, it) } },
                password = readPassword(password),
                onPasswordChange = remember { { writePassword(password, it) } },
                showPassword = readShowPassword(showPassword),
                onTogglePassword = remember { { writeShowPassword(showPassword, !readShowPassword(showPassword)) } },
                focusManager = focusManager,
            )
        }
    }
}
