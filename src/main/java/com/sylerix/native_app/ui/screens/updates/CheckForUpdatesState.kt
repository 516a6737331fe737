package com.sylerix.native_app.ui.screens.updates

import com.sylerix.native_app.data.model.AppVersion
import com.sylerix.native_app.util.UpdateDecision

/**
 * Everything the screen needs to render, kept in a single immutable value.
 */
data class CheckForUpdatesState(
    val currentVersion: String,
    val currentBuild: Int,
    /** The latest remote record, once a check succeeds. */
    val appVersion: AppVersion? = null,
    /** The update decision for [appVersion]. */
    val decision: UpdateDecision = UpdateDecision(),
    /** Time of the last check, if any. */
    val lastCheckedAt: Long? = null,
    val uiState: UpdateUiState = UpdateUiState.Idle
)
