package com.sylerix.native_app.util

enum class UpdateSource { PLAY_CORE, DIRECT_APK }

data class UpdateDecision(
    val isUpdateAvailable: Boolean = false,
    val isRequired: Boolean = false,
    val source: UpdateSource = UpdateSource.DIRECT_APK,
)

/**
 * An update is available when the latest build number is higher, or, with equal builds, when the
 * dotted version is higher. It is required when available and flagged, forced, or when the
 * current build is below the minimum supported one.
 */
fun resolveUpdateDecision(
    currentVersion: String,
    currentBuild: Int,
    latestVersion: String,
    latestBuild: Int,
    minimumSupportedBuild: Int,
    isRequired: Boolean,
    forceUpdate: Boolean,
    isPlayBuild: Boolean,
): UpdateDecision {
    val available = latestBuild > currentBuild ||
        (latestBuild == currentBuild && compareVersions(latestVersion, currentVersion) > 0)
    return UpdateDecision(
        isUpdateAvailable = available,
        isRequired = available && (isRequired || forceUpdate || currentBuild < minimumSupportedBuild),
        source = if (isPlayBuild) UpdateSource.PLAY_CORE else UpdateSource.DIRECT_APK,
    )
}

/** Compares dotted versions part by part as numbers; "1.10" is above "1.9", "1.2" equals "1.2.0". */
private fun compareVersions(a: String, b: String): Int {
    val left = a.split('.').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
    val right = b.split('.').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(left.size, right.size)) {
        val diff = left.getOrElse(i) { 0 }.compareTo(right.getOrElse(i) { 0 })
        if (diff != 0) return diff
    }
    return 0
}
