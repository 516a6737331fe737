/*
 * Submits the registration form to the repository and reports progress and failure through shared
 * state holders.
 */
package com.sylerix.native_app.ui.screens.auth

import androidx.compose.runtime.MutableState
import com.sylerix.native_app.data.repository.RoundsRepository

internal suspend fun registerAccount(
    repository: RoundsRepository,
    onRegistered: () -> Unit,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    email: MutableState<String>,
    password: MutableState<String>,
    fullName: MutableState<String>,
    selectedProfession: MutableState<Profession?>,
    registrationNumber: MutableState<String>,
) {
    // Loading is raised and any earlier error cleared before the request, then lowered after the
    // call returns or throws an Exception.
    writeLoading(loading, true)
    writeError(error, null)
    try {
        // Email, name and registration number are trimmed, but the password is sent as typed; the
        // profession is sent by label and must not be null.
        repository.signUpWithProfession(
            email = readEmail(email).trim(),
            password = readPassword(password),
            fullName = readFullName(fullName).trim(),
            profession = readProfession(selectedProfession)!!.label,
            registrationNumber = readRegistrationNumber(registrationNumber).trim(),
        )
        onRegistered()
    } catch (e: Exception) {
        // On failure onRegistered is skipped and the exception message, or the fixed fallback when
        // the message is null, becomes the error.
        writeError(error, e.message ?: "Registration failed")
    }
    writeLoading(loading, false)
}
