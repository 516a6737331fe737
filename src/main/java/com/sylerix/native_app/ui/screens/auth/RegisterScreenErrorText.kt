/*
 * Shows a registration error message as centered 14sp text in the theme's Error color, padded 16dp
 * horizontally and 12dp vertically; the class holds the string and draws it when invoked as a
 * composable.
 */
package com.sylerix.native_app.ui.screens.auth

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sylerix.native_app.ui.theme.Error

internal class RegisterScreenErrorText(
    private val text: String,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = text,
            fontSize = 14.sp,
            color = Error,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        )
    }
}
