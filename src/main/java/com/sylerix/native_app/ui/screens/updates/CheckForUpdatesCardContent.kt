/*
 * Draws the body of the update-check card: one block of status text, progress and buttons for each
 * kind of UpdateUiState held in screenState.uiState. No state of its own is kept here. Each
 * recomposition reads screenState and the two MutableState holders for Play update info and Play
 * Core eligibility. Button clicks hand the work to the view model or to the helpers refresh,
 * launchPlayUpdateFlow, openUnknownSourcesSettings and installDownloadedApk. The Play holders, the
 * Play launcher and the nullable activity are passed to refresh from both the up-to-date and error
 * branches. Whether Google Play or a direct download is offered is decided at each composition
 * from the decision's source plus those two holders.
 */
package com.sylerix.native_app.ui.screens.updates

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.NewReleases
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SystemUpdateAlt
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.sylerix.native_app.ui.theme.MedicalRed
import com.sylerix.native_app.ui.theme.Primary100
import com.sylerix.native_app.ui.theme.Primary50
import com.sylerix.native_app.ui.theme.Primary600
import com.sylerix.native_app.ui.theme.Primary700
import com.sylerix.native_app.ui.theme.TextPrimary
import com.sylerix.native_app.ui.theme.TextSecondary
import com.sylerix.native_app.ui.theme.TextTertiary
import com.sylerix.native_app.util.UpdateSource
import com.sylerix.native_app.util.formatBytes

/**
 * Declared on ColumnScope, so it runs inside a caller's column and adds one full-width column that
 * pads all four sides by 24 dp and centres every child horizontally. The two launchers are only
 * passed on to the helpers. Context is used for downloadUpdate and for the two APK helpers.
 */
@Composable
internal fun ColumnScope.CheckForUpdatesCardContent(
    appUpdateManager: AppUpdateManager,
    viewModel: CheckForUpdatesViewModel,
    activity: Activity?,
    playUpdateLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    context: Context,
    unknownSourcesLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    screenState: CheckForUpdatesState,
    playUpdateInfo: MutableState<AppUpdateInfo?>,
    playCoreEligible: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Binding the subject to state smart-casts it in each branch, so each branch can read its
        // own fields: message, decision and appVersion, progress and byte counts, or file.
        when (val state = screenState.uiState) {
            is UpdateUiState.Idle, is UpdateUiState.Checking -> {
                CircularProgressIndicator(modifier = Modifier.size(34.dp), color = Primary600, strokeWidth = 3.dp)
                Spacer(modifier = Modifier.height(12.dp))
                Text("Checking for updates...", color = TextPrimary, fontWeight = FontWeight.Medium)
                Spacer(modifier = Modifier.height(4.dp))
                Text("Please wait", color = TextSecondary, fontSize = 13.sp)
            }

            is UpdateUiState.UpToDate -> {
                Box(
                    modifier = Modifier.size(60.dp).clip(CircleShape).background(Primary50),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Filled.CheckCircle, null, modifier = Modifier.size(34.dp), tint = Primary600)
                }
                Spacer(modifier = Modifier.height(12.dp))
                Text("You're up to date", color = TextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(6.dp))
                Text(state.message, color = TextSecondary, textAlign = TextAlign.Center)
                // Null means no check time is known, and then both the spacer and the text are
                // skipped, so no empty gap is left under the message.
                screenState.lastCheckedAt?.let {
                    Spacer(modifier = Modifier.height(10.dp))
                    Text("Last checked: ${formatCheckedAt(it)}", color = TextTertiary, fontSize = 12.sp)
                }
                Spacer(modifier = Modifier.height(16.dp))
                // Starts the check again through refresh, passing the Play manager, activity, both
                // Play holders and the Play launcher so that a Play flow can be set up again.
                OutlinedButton(
                    onClick = {
                        refresh(appUpdateManager, viewModel, activity, playUpdateInfo, playCoreEligible, playUpdateLauncher)
                    },
                    border = BorderStroke(1.dp, Primary600),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Icon(Icons.Filled.Refresh, null, modifier = Modifier.size(18.dp))
                    Spacer(modifier = Modifier.width(6.dp))
                    Text("Refresh")
                }
            }

            is UpdateUiState.UpdateAvailable -> {
                // isRequired is passed here and also turns the main button red below. Current and
                // offered versions come from different objects: screenState and the state itself.
                UpdateAvailableContent(state.appVersion, screenState.currentVersion, state.decision.isRequired)
                Spacer(modifier = Modifier.height(20.dp))
                // Play Core is only used when it is both eligible and has fetched update info
                val usePlay = state.decision.source == UpdateSource.PLAY_CORE && playCoreEligible.value && playUpdateInfo.value != null
                // Example trace: the source is PLAY_CORE and eligibility is true, but no info has
                // been fetched. Then usePlay is false, the click goes to downloadUpdate, the label
                // falls through to "Update Now", and the fallback note below is shown.
                Button(
                    onClick = {
                        when {
                            // The `!!` depends on usePlay, which only holds when playUpdateInfo
                            // was non-null. Every other case, including the DIRECT_APK source,
                            // goes to the view model's download, which takes the context.
                            usePlay -> launchPlayUpdateFlow(viewModel, appUpdateManager, playUpdateLauncher, playUpdateInfo.value!!)
                            else -> viewModel.downloadUpdate(context)
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (state.decision.isRequired) MedicalRed else Primary600
                    )
                ) {
                    // The label follows the same usePlay test as the click handler, so the text
                    // always names the path the click will take. Any source other than DIRECT_APK
                    // that is not using Play shows "Update Now".
                    val label = when {
                        usePlay -> "Update from Google Play"
                        state.decision.source == UpdateSource.DIRECT_APK -> "Download & Install"
                        else -> "Update Now"
                    }
                    Text(label, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.width(8.dp))
                    Icon(Icons.Filled.SystemUpdateAlt, null, modifier = Modifier.size(18.dp))
                }
                // Shown only when the decision asked for Play Core but eligibility or fetched info
                // was missing, which is the case where the click above used the direct download.
                if (!usePlay && state.decision.source == UpdateSource.PLAY_CORE) {
                    Spacer(modifier = Modifier.height(10.dp))
                    Text(
                        "Play update unavailable on this install. Falling back to secure direct APK update.",
                        color = TextTertiary,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }

            is UpdateUiState.Downloading -> {
                Text("Downloading update...", color = TextPrimary, fontWeight = FontWeight.SemiBold)
                Spacer(modifier = Modifier.height(12.dp))
                // Progress is passed as a lambda, so the bar reads state.progress when it draws.
                // The value is treated as a fraction from 0 to 1.
                LinearProgressIndicator(
                    progress = { state.progress },
                    modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)),
                    color = Primary600,
                    trackColor = Primary100
                )
                Spacer(modifier = Modifier.height(12.dp))
                // Converts the fraction to a whole percentage by truncating, not rounding. For
                // example, 0.456 becomes 45.6 and shows as "45%".
                Text("${(state.progress * 100).toInt()}%", color = Primary700, fontWeight = FontWeight.Bold)
                // The byte counter appears only when the total size is known to be positive. A
                // total of zero or less hides it, and the percentage above is still shown.
                if (state.totalBytes > 0) {
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        "${formatBytes(state.downloadedBytes)} / ${formatBytes(state.totalBytes)}",
                        color = TextTertiary,
                        fontSize = 12.sp
                    )
                }
            }

            is UpdateUiState.Installing -> {
                // Installing shows no button, so nothing can be started again from this branch
                // while the installer step runs.
                CircularProgressIndicator(modifier = Modifier.size(34.dp), color = Primary600, strokeWidth = 3.dp)
                Spacer(modifier = Modifier.height(12.dp))
                Text("Preparing installation...", color = TextPrimary, fontWeight = FontWeight.SemiBold)
                Spacer(modifier = Modifier.height(4.dp))
                Text("If prompted, confirm install to continue.", color = TextSecondary, fontSize = 13.sp)
            }

            is UpdateUiState.AwaitingPermission -> {
                Text("Installation permission required", color = TextPrimary, fontWeight = FontWeight.SemiBold)
                Spacer(modifier = Modifier.height(8.dp))
                Text("Allow installs from Rounds, then return to continue.", color = TextSecondary, textAlign = TextAlign.Center)
                Spacer(modifier = Modifier.height(14.dp))
                // Passes the downloaded file from the state along with the settings launcher and
                // the context.
                OutlinedButton(
                    onClick = {
                        openUnknownSourcesSettings(
                            viewModel,
                            unknownSourcesLauncher,
                            context,
                            state.file
                        )
                    }
                ) {
                    Text("Open Settings")
                }
            }

            is UpdateUiState.AwaitingUserAction -> {
                Text("Installer opened", color = TextPrimary, fontWeight = FontWeight.SemiBold)
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    "Complete installation in the Android installer screen. If you canceled it, retry below.",
                    color = TextSecondary,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(14.dp))
                // Retries the install of the same downloaded file held in the state. The
                // unknown-sources launcher is passed along as well.
                Button(
                    onClick = {
                        installDownloadedApk(
                            context,
                            viewModel,
                            unknownSourcesLauncher,
                            state.file
                        )
                    },
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Primary600)
                ) { Text("Retry install") }
            }

            is UpdateUiState.Error -> {
                // Error styling uses MedicalRed at 10 % alpha for the circle and full MedicalRed
                // for the icon.
                Box(
                    modifier = Modifier.size(56.dp).clip(CircleShape).background(MedicalRed.copy(alpha = 0.1f)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Filled.NewReleases, null, modifier = Modifier.size(30.dp), tint = MedicalRed)
                }
                Spacer(modifier = Modifier.height(12.dp))
                Text("Update Error", color = TextPrimary, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(6.dp))
                Text(state.message, color = TextSecondary, textAlign = TextAlign.Center)
                Spacer(modifier = Modifier.height(14.dp))
                // Two ways out of an error: Try Again leaves recovery to the view model's
                // retryFromError, while Refresh below runs the same full refresh as the up-to-date
                // branch.
                OutlinedButton(onClick = { viewModel.retryFromError() }) { Text("Try Again") }
                Spacer(modifier = Modifier.height(8.dp))
                OutlinedButton(
                    onClick = { refresh(appUpdateManager, viewModel, activity, playUpdateInfo, playCoreEligible, playUpdateLauncher) }
                ) { Text("Refresh") }
            }

            is UpdateUiState.ReadyToInstall -> {
                // ReadyToInstall shows only a spinner and a status line with no action. Leaving
                // this state is up to code outside this composable.
                CircularProgressIndicator(modifier = Modifier.size(34.dp), color = Primary600, strokeWidth = 3.dp)
                Spacer(modifier = Modifier.height(12.dp))
                Text("Finalizing update package...", color = TextPrimary, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
