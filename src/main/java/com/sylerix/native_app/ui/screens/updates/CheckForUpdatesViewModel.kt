/*
 * Runs an in-app update flow: it asks the repository for the latest release, turns it into an
 * update decision, downloads the APK into app storage, verifies it, and moves the screen through
 * its install steps. All progress goes out through one StateFlow of CheckForUpdatesState, whose
 * uiState moves from Checking to UpdateAvailable, UpToDate or Error, then from Downloading to
 * ReadyToInstall or Error. The screen sets the install-related states through the small setter
 * methods. downloadUpdate needs an earlier successful checkForUpdates, because it reads appVersion
 * from state.
 */
package com.sylerix.native_app.ui.screens.updates

import android.content.Context
import android.os.Environment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.data.repository.checkForUpdates
import com.sylerix.native_app.util.ChecksumUtils
import com.sylerix.native_app.util.resolveUpdateDecision
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import okhttp3.OkHttpClient
import okhttp3.Request

class CheckForUpdatesViewModel(
    private val repo: RoundsRepository,
    currentVersion: String,
    currentBuild: Int,
) : ViewModel() {

    /**
     * The running version and build live only in this state, and every copy carries them forward,
     * so checkForUpdates reads them back from _state.
     */
    private val _state = MutableStateFlow(
        CheckForUpdatesState(currentVersion = currentVersion, currentBuild = currentBuild)
    )
    /**
     * Read-only view for the UI; only this class writes through _state.
     */
    val state: StateFlow<CheckForUpdatesState> = _state

    /**
     * Checking is set before the coroutine starts, so the UI reacts at once; playCoreEligible is
     * passed on unchanged as isPlayBuild.
     */
    fun checkForUpdates(playCoreEligible: Boolean) {
        _state.update { it.copy(uiState = UpdateUiState.Checking) }

        viewModelScope.launch {
            try {
                // The repository call runs on the IO dispatcher. An exception here or in
                // resolveUpdateDecision lands in the catch below and leaves any earlier appVersion
                // and decision untouched.
                val appVersion = withContext(Dispatchers.IO) { repo.checkForUpdates() }
                val decision = resolveUpdateDecision(
                    currentVersion = _state.value.currentVersion,
                    currentBuild = _state.value.currentBuild,
                    latestVersion = appVersion.version,
                    latestBuild = appVersion.buildNumber,
                    minimumSupportedBuild = appVersion.minSupportedBuildNumber,
                    isRequired = appVersion.isRequired,
                    forceUpdate = appVersion.forceUpdate,
                    isPlayBuild = playCoreEligible,
                )
                // lastCheckedAt is only stamped after a successful check.
                _state.update { prev ->
                    prev.copy(
                        appVersion = appVersion,
                        decision = decision,
                        lastCheckedAt = System.currentTimeMillis(),
                        uiState = if (decision.isUpdateAvailable) {
                            // Only decision.isUpdateAvailable picks the branch; the version
                            // strings are not compared here.
                            UpdateUiState.UpdateAvailable(appVersion, decision)
                        } else {
                            UpdateUiState.UpToDate(
                                "Rounds ${prev.currentVersion} is the latest version."
                            )
                        }
                    )
                }
            } catch (e: Exception) {
                // Only uiState changes, so an offer from an earlier successful check survives for
                // retryFromError.
                _state.update {
                    it.copy(uiState = UpdateUiState.Error(e.message ?: "Unable to check for updates. Please try again."))
                }
            }
        }
    }

    fun downloadUpdate(context: Context) {
        val appVersion = _state.value.appVersion
        val url = appVersion?.downloadUrl
        // A blank URL such as "  " counts as missing, just like null.
        if (appVersion == null || url.isNullOrBlank()) {
            _state.update { it.copy(uiState = UpdateUiState.Error("No download URL is available for this release.")) }
            return
        }

        // Progress starts at zero before the coroutine runs, so no stale bar shows.
        _state.update { it.copy(uiState = UpdateUiState.Downloading(0f, 0L, 0L)) }

        viewModelScope.launch {
            try {
                val apkFile = downloadAndSaveApk(context, url, appVersion.version)

                val integrity = ChecksumUtils.verifyApkIntegrity(
                    file = apkFile,
                    expectedSha256 = appVersion.sha256,
                    expectedSize = appVersion.fileSize,
                )
                // A file that fails the checksum or size check is deleted, so ReadyToInstall never
                // points at it.
                if (!integrity.valid) {
                    apkFile.delete()
                    _state.update {
                        it.copy(uiState = UpdateUiState.Error(integrity.error ?: "Integrity check failed. Please download again."))
                    }
                    return@launch
                }

                _state.update { it.copy(uiState = UpdateUiState.ReadyToInstall(apkFile)) }
            } catch (e: Exception) {
                _state.update {
                    it.copy(uiState = UpdateUiState.Error("Download failed: ${e.message ?: "Unknown error"}"))
                }
            }
        }
    }

    private suspend fun downloadAndSaveApk(context: Context, url: String, version: String): File {
        return withContext(Dispatchers.IO) {
            // A new client is built for each download; the 90-second read timeout limits each
            // read, not the whole transfer.
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .build()

            val request = Request.Builder()
                .url(url)
                .header("Accept", APK_MIME_TYPE)
                .build()

            val response = client.newCall(request).execute()
            // The response is closed before throwing, and the outer catch turns the exception into
            // "Download failed: Server returned HTTP 404" for a 404.
            if (!response.isSuccessful) {
                response.close()
                throw IOException("Server returned HTTP ${response.code}")
            }

            val body = response.body ?: throw IOException("Empty response body")
            // contentLength is -1 when the server sends no length; coercing it to 0 marks progress
            // as unknown further down.
            val totalBytes = body.contentLength().coerceAtLeast(0)

            // Falls back to internal app storage when the external app directory is null.
            val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                ?: context.filesDir
            if (!dir.exists()) dir.mkdirs()

            // The name carries the version, so version 2.1.0 gives rounds-update-2.1.0.apk; a
            // leftover file from an earlier attempt is removed first.
            val outputFile = File(dir, "rounds-update-${version}.apk")
            if (outputFile.exists()) outputFile.delete()

            body.byteStream().use { input ->
                outputFile.outputStream().use { output ->
                    val buffer = ByteArray(16 * 1024)
                    var downloadedBytes = 0L

                    // Copies in 16 KiB chunks until read returns -1 at end of stream.
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) break
                        output.write(buffer, 0, read)
                        downloadedBytes += read.toLong()

                        // For example, 4,194,304 of 8,388,608 bytes gives 0.5; with an unknown
                        // length the bar stays at 0 while downloadedBytes still grows.
                        val progress = if (totalBytes > 0) {
                            downloadedBytes.toFloat() / totalBytes.toFloat()
                        } else {
                            0f
                        }

                        // State is updated once per chunk from the IO thread;
                        // MutableStateFlow.update is atomic, so this is allowed off the main
                        // thread.
                        _state.update {
                            it.copy(
                                uiState = UpdateUiState.Downloading(
                                    progress = progress.coerceIn(0f, 1f),
                                    downloadedBytes = downloadedBytes,
                                    totalBytes = totalBytes,
                                )
                            )
                        }
                    }
                    output.flush()
                }
            }

            // A zero-byte file is treated as a failure and never reaches the integrity check.
            if (!outputFile.exists() || outputFile.length() == 0L) {
                throw IOException("Downloaded file is empty")
            }
            outputFile
        }
    }

    /**
     * The screen launches the installer; this setter and those below only record where that flow
     * stands.
     */
    fun setInstalling() {
        _state.update { it.copy(uiState = UpdateUiState.Installing) }
    }

    fun setAwaitingPermission(file: File) {
        _state.update { it.copy(uiState = UpdateUiState.AwaitingPermission(file)) }
    }

    fun onInstallPermissionResult(granted: Boolean) {
        val current = _state.value.uiState
        // Results that arrive when no permission request is pending are ignored, so a late
        // callback cannot overwrite a newer state.
        if (current !is UpdateUiState.AwaitingPermission) return

        _state.update {
            it.copy(
                uiState = if (granted) {
                    // The file is taken from the pending state, so installation resumes with the
                    // same download.
                    UpdateUiState.ReadyToInstall(current.file)
                } else {
                    UpdateUiState.Error("Installation permission is still disabled for Rounds.")
                }
            )
        }
    }

    fun setAwaitingUserAction(file: File) {
        _state.update { it.copy(uiState = UpdateUiState.AwaitingUserAction(file)) }
    }

    fun onInstallLaunchFailed(message: String) {
        _state.update { it.copy(uiState = UpdateUiState.Error(message)) }
    }

    /**
     * Restores the offer when the last successful check found an update; otherwise, such as after
     * a failed first check, it falls back to Idle.
     */
    fun retryFromError() {
        val update = _state.value.appVersion
        val decision = _state.value.decision
        _state.update {
            it.copy(
                uiState = if (update != null && decision.isUpdateAvailable) {
                    UpdateUiState.UpdateAvailable(update, decision)
                } else {
                    UpdateUiState.Idle
                }
            )
        }
    }

    class Factory(
        private val repo: RoundsRepository,
        private val currentVersion: String,
        private val currentBuild: Int,
    ) : ViewModelProvider.Factory {
        /**
         * Accepts a request for CheckForUpdatesViewModel or any supertype of it, and builds every
         * instance with the same repo, version and build.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(CheckForUpdatesViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return CheckForUpdatesViewModel(repo, currentVersion, currentBuild) as T
            }
            // Any other ViewModel class is refused rather than built wrongly.
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
    }
}
