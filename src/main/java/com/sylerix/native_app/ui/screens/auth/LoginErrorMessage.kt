/*
 * Shows one fixed error message as centered 14sp text in the theme's Error color, with 16dp
 * horizontal and 12dp vertical padding.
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

internal class LoginErrorMessage(private val text: String) {
    @Composable
    operator fun invoke() {
        // The text is captured when the instance is built, so showing a different message needs a
        // new LoginErrorMessage.
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            color = Error,
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
    }
}
