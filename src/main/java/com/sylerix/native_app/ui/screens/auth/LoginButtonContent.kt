/*
 * Renders the login button's inner content from a shared loading flag: a small white spinner while
 * it is true, otherwise a semibold "Login" label. The flag is read during composition, so changing
 * it (as submitLogin does) recomposes this content.
 */
package com.sylerix.native_app.ui.screens.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Because invoke has a RowScope receiver, an instance can be called only where a RowScope is in
 * scope.
 */
internal class LoginButtonContent(private val loading : MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() {

        if (loading.value) {

            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {

            Text(
                "Login",
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.2.sp
            )
        }
    }
}
