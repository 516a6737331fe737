/*
 * Publishes the composer's form as either a poll or a typed post through the repository, with a
 * shared posting flag set for the duration. Non-poll posts may upload one image first and attach
 * its URL, and their body text comes from buildBodyContent. A successful call shows a toast and
 * pops the back stack, while any exception is shown in the snackbar instead.
 */
package com.sylerix.native_app.ui.screens.feed

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.data.repository.readAndUploadStoryImage

// Publishes a poll or a regular post (uploading the first selected image, if any),
// then navigates back; failures are reported in the snackbar.
internal suspend fun publishPost(
    repo: RoundsRepository,
    context: Context,
    navController: NavController,
    snackbarHost: SnackbarHostState,
    posting: MutableState<Boolean>,
    selectedType: MutableState<String>,
    pollQuestion: MutableState<String>,
    pollOptions: MutableState<List<String>>,
    selectedImageUris: MutableState<List<Uri>>,
    chiefComplaint: MutableState<String>,
    patientAge: MutableState<String>,
    patientGender: MutableState<String>,
    clinicalFindings: MutableState<String>,
    diagnosis: MutableState<String>,
    caseContent: MutableState<String>,
    researchTitle: MutableState<String>,
    methodology: MutableState<String>,
    keyFindings: MutableState<String>,
    references: MutableState<String>,
    questionSpecialty: MutableState<String>,
    questionUrgency: MutableState<String>,
) {
    // Set before any suspending call, so ShareButtonContent switches to its spinner as soon as
    // publishing starts.
    posting.value = true
    try {
        // Only the exact string "poll" takes this path; every other value, including an empty one,
        // goes to createPost.
        if (selectedType.value == "poll") {
            // Options are trimmed and blank entries dropped, so ["Yes ", " ", "No"] is sent as
            // ["Yes", "No"].
            repo.createPollPost(
                pollQuestion.value.trim(),
                pollOptions.value.map { it.trim() }.filter { it.isNotBlank() },
            )
        } else {
            // Only the first selected URI is uploaded. With no selection this is null and the post
            // has no image.
            val imageUrl: String? =
                selectedImageUris.value.firstOrNull()?.let {
                    // Falls back to "image/jpeg" when the content resolver reports no MIME type
                    // for the URI.
                    repo.readAndUploadStoryImage(
                        context,
                        it,
                        context.contentResolver.getType(it) ?: "image/jpeg",
                    )
                }
            repo.createPost(
                content =
                    buildBodyContent(
                        selectedType,
                        chiefComplaint,
                        patientAge,
                        patientGender,
                        clinicalFindings,
                        diagnosis,
                        caseContent,
                        researchTitle,
                        methodology,
                        keyFindings,
                        references,
                        questionSpecialty,
                        questionUrgency,
                    ),
                postType = selectedType.value,
                imageUrl = imageUrl,
            )
        }
        // Reached only when the repository call returned without throwing.
        Toast.makeText(context, "Post published!", Toast.LENGTH_SHORT).show()
        navController.popBackStack()
    } catch (e: Exception) {
        // An upload failure also lands here, so createPost is never called for that attempt.
        snackbarHost.showSnackbar(e.message ?: "Failed to publish post")
    } finally {
        // Runs on success and failure alike, so the button leaves its spinner state either way.
        posting.value = false
    }
}
