/*
 * Builds a post editor whose form changes with a type string: poll, clinical, research, question,
 * or any other value treated as a plain post. Every field lives in a remembered MutableState
 * holder in CreatePostScreen. The forms get values and setter lambdas, while the top bar content,
 * canPost and buildBodyContent receive the holders themselves. Switching type only swaps which
 * form is drawn, so every holder keeps what was typed, and buildBodyContent picks the current
 * type's fields when it runs. Images from two pickers are appended to one shared list and shown as
 * removable thumbnails.
 */
package com.sylerix.native_app.ui.screens.feed

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Article
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.MedicalServices
import androidx.compose.material.icons.outlined.Poll
import androidx.compose.material.icons.outlined.Science
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.theme.Amber500
import com.sylerix.native_app.ui.theme.Blue500
import com.sylerix.native_app.ui.theme.CardBorder
import com.sylerix.native_app.ui.theme.Error
import com.sylerix.native_app.ui.theme.Primary50
import com.sylerix.native_app.ui.theme.Primary500
import com.sylerix.native_app.ui.theme.Primary600
import com.sylerix.native_app.ui.theme.TextPrimary
import com.sylerix.native_app.ui.theme.TextSecondary

/**
 * postType only seeds the selected type on first composition; its remember has no key, so a
 * different postType argument is ignored while the screen stays composed.
 */
@Composable
fun CreatePostScreen(navController: NavController, repo: RoundsRepository, postType: String) {
    val context = LocalContext.current
    // Passed to the top bar content; work launched in it is cancelled when this screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Created once and shared by the Scaffold's snackbar host and the top bar content.
    val snackbarHostState = remember { SnackbarHostState() }
    // canPost returns false while this holds true, and the top bar content receives the same
    // holder.
    val posting = remember { mutableStateOf(false) }
    val selectedPostType = remember { mutableStateOf(postType) }
    val content = remember { mutableStateOf("") }
    val pollQuestion = remember { mutableStateOf("") }
    // Polls start with two empty options, the count at which PollForm stops offering remove
    // buttons.
    val pollOptions = remember { mutableStateOf(listOf("", "")) }
    // Both pickers append rather than replace, so the same URI may appear more than once.
    val selectedImageUris = remember { mutableStateOf(emptyList<Uri>()) }
    val chiefComplaint = remember { mutableStateOf("") }
    val patientAge = remember { mutableStateOf("") }
    val patientGender = remember { mutableStateOf("") }
    val clinicalFindings = remember { mutableStateOf("") }
    val diagnosis = remember { mutableStateOf("") }
    val researchTitle = remember { mutableStateOf("") }
    val methodology = remember { mutableStateOf("") }
    val keyFindings = remember { mutableStateOf("") }
    val references = remember { mutableStateOf("") }
    val questionSpecialty = remember { mutableStateOf("") }
    val questionUrgency = remember { mutableStateOf("") }
    // GetMultipleContents yields an empty list when the picker is cancelled, and the check skips
    // that case.
    val multiImagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) selectedImageUris.value = selectedImageUris.value + uris
    }
    // GetContent yields null when the user backs out without choosing.
    val singleImagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) selectedImageUris.value = selectedImageUris.value + uri
    }
    // Read once per composition so the banner, forms and field label all use the same type;
    // typeConfig maps an unknown string to the generic Post banner.
    val type = selectedPostType.value
    val config = typeConfig(type)

    // The top bar factory gets the holders rather than their values, and the composable it returns
    // is invoked at once.
    Scaffold(
        topBar = {
            CreatePostTopBarContent(
                navController, scope, repo, context, snackbarHostState, posting, selectedPostType,
                pollQuestion, pollOptions, selectedImageUris, chiefComplaint, patientAge, patientGender,
                clinicalFindings, diagnosis, content, researchTitle, methodology, keyFindings, references,
                questionSpecialty, questionUrgency,
            )()
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = Color.White,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // weight(1f) gives the scrolling form all the height left over, which keeps the
            // divider and toolbar pinned below it instead of scrolling away.
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp)) {
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(config.bgColor).padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(config.icon, null, tint = config.color, modifier = Modifier.size(28.dp))
                    Spacer(Modifier.width(12.dp))
                    Column {
                        Text(config.title, color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Text(config.description, color = TextSecondary, fontSize = 13.sp)
                    }
                }
                Spacer(Modifier.height(12.dp))
                // The types are exclusive, so at most one form shows at rest; during a switch the
                // old form animates out while the new one animates in.
                AnimatedVisibility(type == "poll") {
                    // take(6) caps the list at six, on top of PollForm hiding Add option once six
                    // exist.
                    PollForm(pollQuestion.value, { pollQuestion.value = it }, pollOptions.value, { pollOptions.value = it.take(6) })
                }
                AnimatedVisibility(type == "clinical") {
                    ClinicalCaseForm(
                        chiefComplaint.value, { chiefComplaint.value = it },
                        patientAge.value, { patientAge.value = it },
                        patientGender.value, { patientGender.value = it },
                        clinicalFindings.value, { clinicalFindings.value = it },
                        diagnosis.value, { diagnosis.value = it },
                    )
                }
                AnimatedVisibility(type == "research") {
                    ResearchForm(
                        researchTitle.value, { researchTitle.value = it },
                        methodology.value, { methodology.value = it },
                        keyFindings.value, { keyFindings.value = it },
                        references.value, { references.value = it },
                    )
                }
                AnimatedVisibility(type == "question") {
                    QuestionForm(questionSpecialty.value, { questionSpecialty.value = it }, questionUrgency.value, { questionUrgency.value = it })
                }
                // Polls have no free-text field; for the other types the label names what the
                // shared content holder stands for in that type.
                if (type != "poll") {
                    PostField(
                        content.value, { content.value = it },
                        when (type) {
                            "clinical" -> "Case details"
                            "research" -> "Summary"
                            "question" -> "Your question"
                            else -> "What's on your mind?"
                        },
                        minLines = 4,
                    )
                }
                // The thumbnail row and its spacer appear only once at least one image is chosen.
                if (selectedImageUris.value.isNotEmpty()) {
                    Spacer(Modifier.height(12.dp))
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Items are not keyed, so thumbnails are tied to list positions, and
                        // removing one shifts the later ones down.
                        items(selectedImageUris.value) { uri ->
                            Box(Modifier.size(96.dp)) {
                                // Crop fills the 96dp square and cuts off whatever overflows the
                                // image's aspect ratio.
                                AsyncImage(
                                    model = uri,
                                    contentDescription = "Selected image",
                                    contentScale = ContentScale.Crop,
                                    modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(8.dp)),
                                )
                                // List minus element removes only the first equal URI, so with a
                                // duplicate, tapping either copy's button removes the first copy.
                                IconButton(
                                    onClick = { selectedImageUris.value = selectedImageUris.value - uri },
                                    modifier = Modifier.align(Alignment.TopEnd).size(28.dp),
                                ) { Icon(Icons.Default.Close, "Remove image", tint = Color.White) }
                            }
                        }
                    }
                }
            }
            HorizontalDivider(color = CardBorder)
            // The toolbar receives both launchers and the type holder itself, not the current type
            // value.
            CreatePostToolbar(multiImagePicker, singleImagePicker, selectedPostType)
        }
    }
}

/**
 * Any type string other than the four known ones, an empty one included, gets the generic Post
 * entry.
 */
private fun typeConfig(type: String): TypeConfig = when (type) {
    "poll" -> TypeConfig("Poll", Icons.Outlined.Poll, Color(0xFF8B5CF6), Color(0xFFF5F3FF), "Ask your peers to vote")
    "clinical" -> TypeConfig("Clinical Case", Icons.Outlined.MedicalServices, Error, Color(0xFFFEF2F2), "Share a case for discussion")
    "research" -> TypeConfig("Research", Icons.Outlined.Science, Blue500, Color(0xFFEFF6FF), "Share a study or its findings")
    "question" -> TypeConfig("Question", Icons.Outlined.HelpOutline, Amber500, Color(0xFFFFFBEB), "Ask the community")
    else -> TypeConfig("Post", Icons.Outlined.Article, Primary500, Primary50, "Share an update, photo or thought")
}

/**
 * Not single-line, so the field grows past minLines as text wraps or gains newlines.
 */
@Composable
private fun PostField(value: String, onValueChange: (String) -> Unit, label: String, minLines: Int = 1) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        minLines = minLines,
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
    )
}

/** A poll question with 2 to 6 options. */
@Composable
internal fun PollForm(
    question: String,
    onQuestionChange: (String) -> Unit,
    options: List<String>,
    onOptionsChange: (List<String>) -> Unit,
) {
    // Every change builds a new list and passes it to the caller, and nothing is stored here.
    // Remove buttons show only above two options and Add only below six, so edits made in this
    // form keep the count between 2 and 6. For example, removing index 1 of [A, B, C] gives [A,
    // C], relabelled Option 1 and Option 2.
    Column {
        PostField(question, onQuestionChange, "Poll question")
        options.forEachIndexed { index, option ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.weight(1f)) {
                    // options is read-only, so an edit copies it, replaces one index and passes
                    // the new list up, leaving the other entries' text as it was.
                    PostField(option, { text -> onOptionsChange(options.toMutableList().also { it[index] = text }) }, "Option ${index + 1}")
                }
                if (options.size > 2) {
                    IconButton(onClick = { onOptionsChange(options.filterIndexed { i, _ -> i != index }) }) {
                        Icon(Icons.Default.Close, "Remove option ${index + 1}", tint = TextSecondary)
                    }
                }
            }
        }
        if (options.size < 6) {
            TextButton(onClick = { onOptionsChange(options + "") }) { Text("Add option", color = Primary600) }
        }
    }
}

/**
 * Age and gender are free text and share a row with equal weights; nothing here checks that the
 * age is a number.
 */
@Composable
internal fun ClinicalCaseForm(
    chiefComplaint: String,
    onChiefComplaintChange: (String) -> Unit,
    patientAge: String,
    onPatientAgeChange: (String) -> Unit,
    patientGender: String,
    onPatientGenderChange: (String) -> Unit,
    clinicalFindings: String,
    onClinicalFindingsChange: (String) -> Unit,
    diagnosis: String,
    onDiagnosisChange: (String) -> Unit,
) {
    Column {
        PostField(chiefComplaint, onChiefComplaintChange, "Chief complaint")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(Modifier.weight(1f)) { PostField(patientAge, onPatientAgeChange, "Patient age") }
            Box(Modifier.weight(1f)) { PostField(patientGender, onPatientGenderChange, "Patient gender") }
        }
        PostField(clinicalFindings, onClinicalFindingsChange, "Clinical findings", minLines = 2)
        PostField(diagnosis, onDiagnosisChange, "Diagnosis")
    }
}

/**
 * Methodology and key findings start at two lines, and all four values pass through unchanged.
 */
@Composable
internal fun ResearchForm(
    title: String,
    onTitleChange: (String) -> Unit,
    methodology: String,
    onMethodologyChange: (String) -> Unit,
    keyFindings: String,
    onKeyFindingsChange: (String) -> Unit,
    references: String,
    onReferencesChange: (String) -> Unit,
) {
    Column {
        PostField(title, onTitleChange, "Research title")
        PostField(methodology, onMethodologyChange, "Methodology", minLines = 2)
        PostField(keyFindings, onKeyFindingsChange, "Key findings", minLines = 2)
        PostField(references, onReferencesChange, "References")
    }
}

/**
 * Specialty and urgency are free text, not choices from a list.
 */
@Composable
internal fun QuestionForm(
    specialty: String,
    onSpecialtyChange: (String) -> Unit,
    urgency: String,
    onUrgencyChange: (String) -> Unit,
) {
    Column {
        PostField(specialty, onSpecialtyChange, "Specialty")
        PostField(urgency, onUrgencyChange, "Urgency")
    }
}

/**
 * When selected, a 15% tint of the icon colour fills the circle behind the icon; when not, the
 * background stays transparent.
 */
@Composable
internal fun ToolbarIcon(icon: ImageVector, color: Color, selected: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(if (selected) color.copy(alpha = 0.15f) else Color.Transparent)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The description is the vector's name after its last dot, so a name such as Outlined.Poll
        // reads as Poll.
        Icon(icon, contentDescription = icon.name.substringAfterLast('.'), tint = color, modifier = Modifier.size(22.dp))
    }
}

/**
 * Not while posting; a poll needs its question and two filled options, a clinical case its chief
 * complaint, research its title, any other type text or an image.
 */
internal fun canPost(
    posting: MutableState<Boolean>,
    selectedType: MutableState<String>,
    chiefComplaint: MutableState<String>,
    caseContent: MutableState<String>,
    researchTitle: MutableState<String>,
    pollQuestion: MutableState<String>,
    pollOptions: MutableState<List<String>>,
    selectedImageUris: MutableState<List<Uri>>,
): Boolean = !posting.value && when (selectedType.value) {
    "poll" -> pollQuestion.value.isNotBlank() && pollOptions.value.count { it.isNotBlank() } >= 2
    "clinical" -> chiefComplaint.value.isNotBlank()
    "research" -> researchTitle.value.isNotBlank()
    else -> caseContent.value.isNotBlank() || selectedImageUris.value.isNotEmpty()
}

/** The post body: the type's labelled fields, one a line, blank ones left out. */
internal fun buildBodyContent(
    selectedType: MutableState<String>,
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
): String {
    // The field order for each type sets the line order, and an empty label marks the free-text
    // holder, printed without a prefix. A question puts its text first, clinical and research put
    // it last, and polls and plain posts use only that text.
    val fields = when (selectedType.value) {
        "clinical" -> listOf(
            "Chief Complaint" to chiefComplaint, "Age" to patientAge, "Gender" to patientGender,
            "Clinical Findings" to clinicalFindings, "Diagnosis" to diagnosis, "" to caseContent,
        )
        "research" -> listOf(
            "Title" to researchTitle, "Methodology" to methodology, "Key Findings" to keyFindings,
            "References" to references, "" to caseContent,
        )
        "question" -> listOf("" to caseContent, "Specialty" to questionSpecialty, "Urgency" to questionUrgency)
        else -> listOf("" to caseContent)
    }
    // Values are trimmed at the ends only, so inner newlines stay, and blank values drop out.
    // Example: a clinical case with complaint " Chest pain ", age 54, the other fields blank and
    // content "Onset 2h" gives three lines: Chief Complaint: Chest pain, Age: 54, Onset 2h. If
    // every field is blank, the result is an empty string.
    return fields
        .map { (label, state) -> label to state.value.trim() }
        .filter { it.second.isNotEmpty() }
        .joinToString("\n") { (label, value) -> if (label.isEmpty()) value else "$label: $value" }
}
