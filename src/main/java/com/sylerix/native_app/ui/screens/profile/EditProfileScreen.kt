package com.sylerix.native_app.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.theme.BackgroundWhite
import com.sylerix.native_app.ui.theme.TextPrimary

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditProfileScreen(navController: NavController, repo: RoundsRepository) {
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val saving = remember { mutableStateOf(false) }
    val fullName = remember { mutableStateOf("") }
    val specialty = remember { mutableStateOf("") }
    val designation = remember { mutableStateOf("") }
    val hospital = remember { mutableStateOf("") }
    val city = remember { mutableStateOf("") }
    val bio = remember { mutableStateOf("") }

    LaunchedEffect(Unit) {
        val profile = repo.getCurrentUserId()?.let { uid -> runCatching { repo.fetchProfile(uid) }.getOrNull() }
            ?: return@LaunchedEffect
        fullName.value = profile.fullName.orEmpty()
        specialty.value = profile.specialty.orEmpty()
        designation.value = profile.designation.orEmpty()
        hospital.value = profile.hospital.orEmpty()
        city.value = profile.city.orEmpty()
        bio.value = profile.bio.orEmpty()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Edit Profile", fontWeight = FontWeight.Bold, color = TextPrimary) },
                navigationIcon = { EditProfileBackIcon(navController) },
                actions = {
                    EditProfileTopBarActions(
                        scope, repo, navController, snackbarHostState, saving,
                        fullName, specialty, designation, hospital, city, bio
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = BackgroundWhite)
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = BackgroundWhite
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            ProfileField("Full name", fullName)
            ProfileField("Specialty", specialty)
            ProfileField("Designation", designation)
            ProfileField("Hospital", hospital)
            ProfileField("City", city)
            ProfileField("Bio", bio, singleLine = false)
        }
    }
}

@Composable
private fun ProfileField(label: String, state: MutableState<String>, singleLine: Boolean = true) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = singleLine,
        minLines = if (singleLine) 1 else 3,
        shape = RoundedCornerShape(12.dp),
        modifier = Modifier.fillMaxWidth()
    )
}
