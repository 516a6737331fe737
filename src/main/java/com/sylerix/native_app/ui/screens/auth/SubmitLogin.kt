/*
 * Runs one login attempt against RoundsRepository and sets the loading and error states. It calls
 * onLoggedIn only after signIn returns.
 */
package com.sylerix.native_app.ui.screens.auth

import androidx.compose.runtime.MutableState
import com.sylerix.native_app.data.repository.RoundsRepository

internal suspend fun submitLogin(
    repo: RoundsRepository,
    onLoggedIn: () -> Unit,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    emailOrUsername: MutableState<String>,
    password: MutableState<String>
) {
    loading.value = true
    error.value = null
    try {
        repo.signIn(emailOrUsername.value.trim(), password.value)
        onLoggedIn()
    } catch (e: Exception) {
        // Any Exception from signIn or onLoggedIn ends up here; a null message falls back to
        // "Login failed".
        error.value = e.message ?: "Login failed"
    }
    loading.value = false
}
