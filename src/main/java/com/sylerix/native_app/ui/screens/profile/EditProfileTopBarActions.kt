/*
 * Renders a Save button for the profile editor. On tap it writes six caller-owned text states to
 * the repository for the current user and then navigates back. A shared saving flag disables the
 * button and swaps its label for a spinner.
 */
package com.sylerix.native_app.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.theme.Primary700

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun RowScope.EditProfileTopBarActions(
    scope: CoroutineScope,
    repo: RoundsRepository,
    navController: NavController,
    snackbarHostState: SnackbarHostState,
    saving: MutableState<Boolean>,
    fullName: MutableState<String>,
    specialty: MutableState<String>,
    designation: MutableState<String>,
    hospital: MutableState<String>,
    city: MutableState<String>,
    bio: MutableState<String>
) {
    TextButton(
        onClick = {
            scope.launch {
                // Set first so the button is disabled at once, which keeps a second tap from
                // starting a parallel save.
                saving.value = true
                try {
                    // With no signed-in user the save is dropped silently, and the flag is reset
                    // here because return@launch skips the reset at the end.
                    val uid = repo.getCurrentUserId() ?: run { saving.value = false; return@launch }
                    repo.updateProfile(
                        uid,
                        mapOf(
                            "full_name" to fullName.value, "specialty" to specialty.value,
                            "designation" to designation.value, "hospital" to hospital.value,
                            "city" to city.value, "bio" to bio.value
                        )
                    )
                    // Reached only if updateProfile returns without throwing; an exception jumps
                    // to the catch and the screen stays open.
                    navController.popBackStack()
                } catch (e: Exception) {
                    snackbarHostState.showSnackbar("Failed to save")
                }
                // Runs after both success and a caught failure, but only once showSnackbar
                // returns, which is when the snackbar is dismissed.
                saving.value = false
            }
        },
        enabled = !saving.value
    ) {
        if (saving.value) CircularProgressIndicator(
            Modifier.size(16.dp),
            color = Primary700,
            strokeWidth = 2.dp
        )
        else Text("Save", color = Primary700, fontWeight = FontWeight.Bold)
    }
}
