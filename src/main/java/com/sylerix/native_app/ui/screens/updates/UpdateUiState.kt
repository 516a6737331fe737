package com.sylerix.native_app.ui.screens.updates

import com.sylerix.native_app.data.model.AppVersion
import com.sylerix.native_app.util.UpdateDecision

import java.io.File

/**
 * Everything the UI can be doing.
 */
sealed class UpdateUiState {
    /** Nothing has happened yet. */
    data object Idle : UpdateUiState()

    /** A check is in flight. */
    data object Checking : UpdateUiState()

    /** Something went wrong. */
    data class Error(val message: String) : UpdateUiState()

    /** The installed build is current. */
    data class UpToDate(val message: String) : UpdateUiState()

    /** A newer build exists. */
    data class UpdateAvailable(
        val appVersion: AppVersion,
        val decision: UpdateDecision
    ) : UpdateUiState()

    /** The APK is streaming to disk. */
    data class Downloading(
        val progress: Float,
        val downloadedBytes: Long,
        val totalBytes: Long
    ) : UpdateUiState()

    /** The APK is on disk and waiting on the user. */
    data class ReadyToInstall(val file: File) : UpdateUiState()

    /** The package installer was opened. */
    data object Installing : UpdateUiState()

    /** The install is waiting for the user to grant the needed permission. */
    data class AwaitingPermission(val file: File) : UpdateUiState()

    /** The install is waiting for the user to act again. */
    data class AwaitingUserAction(val file: File) : UpdateUiState()
}
