/*
 * Fetches the latest app version by trying three endpoints in order, each up to three times, and
 * returns the first decoded payload whose version is not blank. A non-success status, a null body,
 * a decode error or a blank version is stored as the last error, and the next attempt or URL
 * follows. After all nine attempts fail, that last error is thrown. Both timeouts are 15 seconds,
 * so one call can block for a long time.
 */
package com.sylerix.native_app.data.repository

import com.sylerix.native_app.BuildConfig
import com.sylerix.native_app.data.model.AppVersion

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.delay
import kotlinx.serialization.json.Json

import okhttp3.OkHttpClient
import okhttp3.Request

internal suspend fun RoundsRepository.checkForUpdates(): AppVersion {
    val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()
    // Ignoring unknown keys lets extra fields in the payload decode without error.
    val json = Json { ignoreUnknownKeys = true }
    val updateUrls = listOf(
        "${BuildConfig.UPDATE_BASE_URL}/api/app-version",
        "${BuildConfig.UPDATE_BASE_URL}/api/app-version/",
        "${BuildConfig.UPDATE_BASE_URL}/app-version.json"
    )
    var lastError: Exception? = null
    for (url in updateUrls) {
        repeat(3) { attempt ->
            try {
                val request = Request.Builder().url(url)
                    .header("Accept", "application/json")
                    .header("Cache-Control", "no-cache")
                    .header("Pragma", "no-cache")
                    .header("User-Agent", "ClinicNativeAndroid")
                    .build()
                val response = client.newCall(request).execute()
                // The response is closed here because the catch below never sees it.
                if (!response.isSuccessful) { response.close(); throw Exception("Server returned ${response.code}") }
                val responseBody = response.body?.string()
                if (responseBody != null) {
                    val appVersion = json.decodeFromString<AppVersion>(responseBody)
                    if (appVersion.version.isNotBlank()) return appVersion
                    else throw Exception("Invalid update payload: missing version")
                } else throw Exception("Empty response")
            } catch (e: Exception) {
                lastError = e
                // Back off 1.5s, then 3s, between the three attempts per URL
                if (attempt < 2) delay(1500L * (attempt + 1))
            }
        }
    }
    throw lastError ?: Exception("Unable to check for updates")
}
