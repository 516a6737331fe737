/*
 * Runs a two-step story composer. While the step is Capture, picking an image from the system
 * content picker, or choosing "Write text", moves it to Edit. In Edit, an image story shows the
 * picture with an optional caption, and a text story shows a large centred field over the category
 * gradient. Share uploads the image first (when in image mode), then calls repo.createStory with
 * the image URL, the trimmed text and the category id, and pops the screen. The back arrow and the
 * system back key return from Edit to Capture before the screen can be left.
 */
package com.sylerix.native_app.ui.screens.feed

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.outlined.EmojiEvents
import androidx.compose.material.icons.outlined.Event
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.LocalHospital
import androidx.compose.material.icons.outlined.School
import androidx.compose.material.icons.outlined.TextFields
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.data.repository.readAndUploadStoryImage
import com.sylerix.native_app.ui.theme.Amber400
import com.sylerix.native_app.ui.theme.Amber600
import com.sylerix.native_app.ui.theme.Blue400
import com.sylerix.native_app.ui.theme.Blue600
import com.sylerix.native_app.ui.theme.GradientGreenEnd
import com.sylerix.native_app.ui.theme.GradientGreenStart
import com.sylerix.native_app.ui.theme.MedicalRed
import com.sylerix.native_app.ui.theme.Orange500
import com.sylerix.native_app.ui.theme.Primary600
import com.sylerix.native_app.ui.theme.Purple400
import com.sylerix.native_app.ui.theme.Purple600
import com.sylerix.native_app.ui.theme.TextPrimary
import com.sylerix.native_app.ui.theme.TextSecondary
import kotlinx.coroutines.launch

/**
 * The category chips are drawn in this order. The first entry is also the fallback chosen by
 * storyCategory. Each entry's id is what createStory receives, its gradient colours fill the
 * preview area, and its description is shown under the chips.
 */
internal val storyCategories = listOf(
    StoryCategory("general", "General", Icons.Outlined.Public, listOf(GradientGreenStart, GradientGreenEnd), "Everyday moments from work"),
    StoryCategory("clinical", "Clinical", Icons.Outlined.LocalHospital, listOf(Orange500, MedicalRed), "A case or a pearl from the ward"),
    StoryCategory("education", "Education", Icons.Outlined.School, listOf(Blue400, Blue600), "Something worth learning"),
    StoryCategory("achievement", "Achievement", Icons.Outlined.EmojiEvents, listOf(Amber400, Amber600), "A milestone to celebrate"),
    StoryCategory("event", "Event", Icons.Outlined.Event, listOf(Purple400, Purple600), "Conferences and meet-ups"),
)

/**
 * Returns the general category for a null or unknown id, so storyCategory(null) and
 * storyCategory("sports") give the same result. It cannot throw, because the list is never empty.
 */
internal fun storyCategory(id: String?): StoryCategory = storyCategories.firstOrNull { it.id == id } ?: storyCategories.first()

@Composable
fun CreateStoryScreen(navController: NavController, repo: RoundsRepository, category: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // The route argument only seeds this state. remember has no keys, so later chip taps win, and
    // a new argument on recomposition does not reset the choice.
    val selectedCategory = remember { mutableStateOf(storyCategory(category)) }
    val mode = remember { mutableStateOf(StoryMode.Image) }
    val step = remember { mutableStateOf(StoryStep.Capture) }
    // This value survives a return from Edit to Capture, so the picked image stays until another
    // pick replaces it.
    val imageUri = remember { mutableStateOf<Uri?>(null) }
    val text = remember { mutableStateOf("") }
    // While this is true, canShare is false and the Share button shows a spinner, which blocks a
    // second submission during the upload.
    val posting = remember { mutableStateOf(false) }
    // GetContent gives null when the user cancels, and then nothing changes. A real pick always
    // forces image mode and jumps to Edit, even after text mode was chosen earlier.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            imageUri.value = uri
            mode.value = StoryMode.Image
            step.value = StoryStep.Edit
        }
    }
    // In Edit this goes back to Capture and keeps the text and the image; otherwise it leaves the
    // screen. The trailing Unit makes the lambda a () -> Unit, so it fits IconButton's onClick.
    val onBack = {
        if (step.value == StoryStep.Edit) step.value = StoryStep.Capture else navController.popBackStack()
        Unit
    }
    // Enabled only in Edit. In Capture, system back falls through to normal navigation.
    BackHandler(step.value == StoryStep.Edit) { onBack() }
    // The if expression is the last operand of the && chain. Image mode with a picked uri gives
    // true; text mode holding only "   " gives false, because of isNotBlank.
    val canShare = !posting.value && step.value == StoryStep.Edit &&
        if (mode.value == StoryMode.Image) imageUri.value != null else text.value.isNotBlank()
    // The steps are strictly ordered. If the upload throws, no story is created and the message
    // goes to the snackbar. On success the screen shows a toast and pops.
    val onShare: () -> Unit = {
        scope.launch {
            posting.value = true
            try {
                val uri = imageUri.value
                val imageUrl = if (mode.value == StoryMode.Image && uri != null) {
                    // The content resolver may not know the MIME type; then "image/jpeg" is sent.
                    repo.readAndUploadStoryImage(context, uri, context.contentResolver.getType(uri) ?: "image/jpeg")
                } else null
                // A caption or text that is empty after trimming is sent as null, so an image
                // story with no caption carries no text.
                repo.createStory(imageUrl, text.value.trim().ifEmpty { null }, selectedCategory.value.id)
                Toast.makeText(context, "Story shared!", Toast.LENGTH_SHORT).show()
                navController.popBackStack()
            } catch (e: Exception) {
                // showSnackbar suspends until the snackbar is dismissed or times out. Only after
                // that does finally run, so Share stays disabled while the error is shown.
                snackbarHostState.showSnackbar(e.message ?: "Failed to share story")
            } finally {
                posting.value = false
            }
        }
    }

    Scaffold(
        topBar = {
            Row(
                Modifier.fillMaxWidth().statusBarsPadding().height(56.dp).padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Back", tint = TextPrimary) }
                Text("New Story", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = TextPrimary, modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
                Button(
                    onClick = onShare,
                    enabled = canShare,
                    colors = ButtonDefaults.buttonColors(containerColor = Primary600),
                ) {
                    // The spinner replaces the label until posting is reset in finally.
                    if (posting.value) CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                    else Text("Share")
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = Color.White,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            // The chip row shows in both steps, so the category, gradient and description can
            // change after an image is picked.
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(storyCategories) { c ->
                    FilterChip(
                        selected = c.id == selectedCategory.value.id,
                        onClick = { selectedCategory.value = c },
                        label = { Text(c.label) },
                        leadingIcon = { Icon(c.icon, null, Modifier.size(18.dp)) },
                    )
                }
            }
            Text(selectedCategory.value.description, color = TextSecondary, fontSize = 13.sp, modifier = Modifier.padding(vertical = 8.dp))
            // This modifier is shared by all three content branches. weight(1f) makes the gradient
            // area take the Column's remaining height under the chips, the description and, in
            // image mode, the caption field.
            val gradient = Modifier.fillMaxWidth().weight(1f).clip(RoundedCornerShape(16.dp))
                .background(Brush.verticalGradient(selectedCategory.value.gradient))
            if (step.value == StoryStep.Capture) {
                Column(gradient.padding(24.dp), Arrangement.Center, Alignment.CenterHorizontally) {
                    OutlinedButton(onClick = { imagePicker.launch("image/*") }, Modifier.fillMaxWidth()) {
                        Icon(Icons.Outlined.Image, null, tint = Color.White)
                        Spacer(Modifier.width(8.dp))
                        Text("Pick an image", color = Color.White)
                    }
                    Spacer(Modifier.height(12.dp))
                    // Goes to Edit without a picker. Any image picked earlier stays in imageUri
                    // but is not uploaded, because onShare checks mode first.
                    OutlinedButton(
                        onClick = { mode.value = StoryMode.Text; step.value = StoryStep.Edit },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Icon(Icons.Outlined.TextFields, null, tint = Color.White)
                        Spacer(Modifier.width(8.dp))
                        Text("Write text", color = Color.White)
                    }
                }
            } else if (mode.value == StoryMode.Image) {
                Box(gradient) {
                    // Crop fills the rounded gradient box with no letterboxing.
                    AsyncImage(imageUri.value, "Story image", Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                }
                // The caption uses the same text state as text mode, so text typed in one mode
                // carries over to the other.
                OutlinedTextField(
                    value = text.value,
                    onValueChange = { text.value = it },
                    label = { Text("Add a caption") },
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                )
            } else {
                Box(gradient, contentAlignment = Alignment.Center) {
                    // Both container colours are transparent, so the category gradient shows
                    // through behind the white text.
                    TextField(
                        value = text.value,
                        onValueChange = { text.value = it },
                        placeholder = { Text("Type your story", color = Color.White.copy(alpha = 0.7f)) },
                        textStyle = TextStyle(color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center),
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = Color.Transparent,
                            unfocusedContainerColor = Color.Transparent,
                        ),
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                    )
                }
            }
        }
    }
}
