/*
 * Draws the email-and-password sign-in form and runs the login in a coroutine tied to this
 * composition. The inputs, the loading flag and the error text live in remembered MutableState
 * objects handed straight to submitLogin, which can then read the inputs and set loading and
 * error. The button and the keyboard Done action share one submit lambda.
 */
package com.sylerix.native_app.ui.screens.auth

import androidx.compose.foundation.background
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
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.theme.TextPrimary
import com.sylerix.native_app.ui.theme.TextSecondary
import kotlinx.coroutines.launch

/**
 * Sign-in with email and password; [onSuccess] runs once [RoundsRepository.signIn] returns.
 */
@Composable
fun LoginScreen(repo: RoundsRepository, onBack: () -> Unit, onSuccess: () -> Unit) {
    // Work launched from this scope is cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    // The same state object is read by the text field and passed to submitLogin.
    val emailOrUsername = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    // While this is true, submit launches nothing, so repeated presses do not start a second
    // sign-in.
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Clearing focus first dismisses the keyboard before the request starts.
    val submit: () -> Unit = {
        focusManager.clearFocus()
        if (!loading.value) {
            scope.launch { submitLogin(repo, onSuccess, loading, error, emailOrUsername, password) }
        }
    }

    // imePadding plus verticalScroll keep the fields reachable above the keyboard on short
    // screens.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .systemBarsPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 12.dp),
    ) {
        IconButton(onClick = onBack, content = RegisterScreenComposableSingletons.backArrowIcon)
        Spacer(modifier = Modifier.height(16.dp))
        Text("Welcome back", color = TextPrimary, fontSize = 30.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(8.dp))
        Text("Sign in to continue to Rounds", color = TextSecondary, fontSize = 15.sp)
        Spacer(modifier = Modifier.height(32.dp))
        // ImeAction.Next with no action set moves focus on to the password field by default.
        OutlinedTextField(
            value = emailOrUsername.value,
            onValueChange = { emailOrUsername.value = it },
            label = { Text("Email or username") },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(modifier = Modifier.height(14.dp))
        // Done on this field calls submit, the same path the button takes.
        OutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it },
            label = { Text("Password") },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { submit() }),
            modifier = Modifier.fillMaxWidth(),
        )
        // Shown only while error holds text, between the password field and the button.
        error.value?.let { LoginErrorMessage(it)() }
        Spacer(modifier = Modifier.height(24.dp))
        // The button needs a non-blank identifier and a non-empty password; a password made only
        // of spaces still enables it.
        Button(
            onClick = submit,
            enabled = emailOrUsername.value.isNotBlank() && password.value.isNotEmpty(),
            modifier = Modifier.fillMaxWidth().height(56.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = TextPrimary, contentColor = Color.White),
        ) {
            // The content value gets the loading state and is invoked inside the button's row.
            with(LoginButtonContent(loading)) { invoke() }
        }
    }
}
