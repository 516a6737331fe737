/*
 * Renders the post composer's toolbar: a label on the left and five type icons on the right, each
 * of which writes a fixed type string into the caller-owned selectedPostType state when tapped.
 * Because the value is read during composition, changing it recomposes the row and moves the
 * highlight to the matching icon. The photo icon also opens an image picker, trying the
 * multi-select launcher first and the single-select launcher only if that launch throws.
 */
package com.sylerix.native_app.ui.screens.feed

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.MedicalServices
import androidx.compose.material.icons.outlined.Poll
import androidx.compose.material.icons.outlined.Science
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sylerix.native_app.ui.theme.Amber500
import com.sylerix.native_app.ui.theme.Blue500
import com.sylerix.native_app.ui.theme.Error
import com.sylerix.native_app.ui.theme.Primary500
import com.sylerix.native_app.ui.theme.TextPrimary

@Composable
internal fun CreatePostToolbar(
    multiImagePicker: ManagedActivityResultLauncher<String, List<Uri>>,
    singleImagePicker: ManagedActivityResultLauncher<String, Uri?>,
    selectedPostType: MutableState<String>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Left: "Add to your post" label
        Text(
            "Add to your post",
            color = TextPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
        // Right: post type icons
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            val photoColor = Primary500
            // Each flag compares against a distinct string, so at most one of the five is true,
            // and a value outside these five highlights no icon.
            val isPhotoSelected = selectedPostType.value == "general"
            // Keyed on both launchers so the click lambda is rebuilt whenever a different launcher
            // instance is passed in.
            val onPhotoClick = remember(multiImagePicker, singleImagePicker) {
                {
                    // The type is set before any launch, so it stays "general" even if the user
                    // cancels the picker.
                    selectedPostType.value = "general"
                    // Fall back to the single image picker if the multi picker can't be launched
                    try {
                        multiImagePicker.launch("image/*")
                    } catch (e: Exception) {
                        // Reached only when the multi launch throws; an exception from this second
                        // launch is not caught and leaves the click handler.
                        singleImagePicker.launch("image/*")
                    }
                }
            }
            ToolbarIcon(Icons.Outlined.Image, photoColor, isPhotoSelected, onPhotoClick)

            val pollColor = Color(0xFF8B5CF6)
            val isPollSelected = selectedPostType.value == "poll"
            // With no keys, this lambda is created once and reused across recompositions; the
            // remaining icons repeat this pattern with their own type strings.
            val onPollClick = remember { { selectedPostType.value = "poll" } }
            ToolbarIcon(Icons.Outlined.Poll, pollColor, isPollSelected, onPollClick)

            val clinicalColor = Error
            val isClinicalSelected = selectedPostType.value == "clinical"
            val onClinicalClick = remember { { selectedPostType.value = "clinical" } }
            ToolbarIcon(Icons.Outlined.MedicalServices, clinicalColor, isClinicalSelected, onClinicalClick)

            val researchColor = Blue500
            val isResearchSelected = selectedPostType.value == "research"
            val onResearchClick = remember { { selectedPostType.value = "research" } }
            ToolbarIcon(Icons.Outlined.Science, researchColor, isResearchSelected, onResearchClick)

            val questionColor = Amber500
            val isQuestionSelected = selectedPostType.value == "question"
            val onQuestionClick = remember { { selectedPostType.value = "question" } }
            ToolbarIcon(Icons.Outlined.HelpOutline, questionColor, isQuestionSelected, onQuestionClick)
        }
    }
}
