package com.sylerix.native_app.ui.screens.auth

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

internal class RegisterScreenBackButtonLambda(
    private val onBack: () -> Unit,
    private val step: MutableIntState,
) {
    @Composable
    operator fun invoke() {
        // From the second step, back returns to the first step instead of leaving the screen.
        val onClick: () -> Unit = remember(onBack) {
            {
                // The step is read when clicked, not when remembered, so a lambda keyed only on
                // onBack still sees the current step.
                if (readStep(step) == 2) writeStep(step, 1)
                else onBack()
            }
        }
        IconButton(
            onClick = onClick,
            content = RegisterScreenComposableSingletons.backArrowIcon,
        )
    }
}
