/*
 * Draws the two sign-up step bodies as stateless composables: every value and change callback
 * comes from the caller, which owns the state, and nothing is remembered here. Both steps chain
 * keyboard actions through the passed FocusManager, with Next moving focus down to the following
 * field and Done clearing focus to close the keyboard. Step 1 shows the profession as a disabled
 * but clickable field that asks the caller to open a chooser. Step 2 takes a non-null Profession,
 * so a caller must have one before drawing it.
 */
package com.sylerix.native_app.ui.screens.auth

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sylerix.native_app.ui.theme.TextPrimary
import com.sylerix.native_app.ui.theme.TextSecondary

/**
 * First sign-up step: name, email and the profession chosen in the dialog.
 */
@Composable
internal fun Step1Content(
    fullName: String,
    onFullNameChange: (String) -> Unit,
    email: String,
    onEmailChange: (String) -> Unit,
    selectedProfession: Profession?,
    onShowProfessionDialog: () -> Unit,
    focusManager: FocusManager,
) {
    // Spacing comes from the 14dp spacers between fields, not from a column arrangement.
    Column {
        // Next moves focus down to the email field, the next focusable field below this one.
        OutlinedTextField(
            value = fullName,
            onValueChange = onFullNameChange,
            label = { Text("Full name") },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Down) }),
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(modifier = Modifier.height(14.dp))
        // The Email keyboard type only changes the keyboard offered, and the text is not checked
        // for an address format; Done ends the step-1 keyboard chain, since the profession field
        // is disabled and takes no focus.
        OutlinedTextField(
            value = email,
            onValueChange = onEmailChange,
            label = { Text("Email") },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(modifier = Modifier.height(14.dp))
        // Read-only field that opens the profession dialog; disabled so the tap reaches clickable.
        OutlinedTextField(
            value = selectedProfession?.label ?: "",
            onValueChange = {},
            enabled = false,
            label = { Text("Profession") },
            trailingIcon = { Icon(Icons.Filled.ArrowDropDown, contentDescription = null) },
            shape = RoundedCornerShape(14.dp),
            colors = OutlinedTextFieldDefaults.colors(
                disabledTextColor = TextPrimary,
                disabledLabelColor = TextSecondary,
                disabledTrailingIconColor = TextSecondary,
            ),
            modifier = Modifier.fillMaxWidth().clickable(onClick = onShowProfessionDialog),
        )
    }
}

/**
 * Second sign-up step: registration number and password with a show/hide toggle.
 */
@Composable
internal fun Step2Content(
    profession: Profession,
    registrationNumber: String,
    onRegistrationNumberChange: (String) -> Unit,
    password: String,
    onPasswordChange: (String) -> Unit,
    showPassword: Boolean,
    onTogglePassword: () -> Unit,
    focusManager: FocusManager,
) {
    Column {
        // Profession is non-null here, so the line always names a choice; MEDICAL_STUDENT, for
        // example, gives Registering as Medical Student.
        Text("Registering as ${profession.label}", color = TextSecondary, fontSize = 14.sp)
        Spacer(modifier = Modifier.height(14.dp))
        // Next hands focus down to the password field.
        OutlinedTextField(
            value = registrationNumber,
            onValueChange = onRegistrationNumberChange,
            label = { Text("Registration number") },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Down) }),
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(modifier = Modifier.height(14.dp))
        // showPassword picks the masking: with it false, PasswordVisualTransformation draws dots
        // while the stored text stays unchanged.
        OutlinedTextField(
            value = password,
            onValueChange = onPasswordChange,
            label = { Text("Password") },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = {
                IconButton(onClick = onTogglePassword) {
                    // Icon and description name the action a tap will take: VisibilityOff and Hide
                    // password while the text is shown, Visibility and Show password while it is
                    // masked.
                    Icon(
                        imageVector = if (showPassword) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                        contentDescription = if (showPassword) "Hide password" else "Show password",
                    )
                }
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
