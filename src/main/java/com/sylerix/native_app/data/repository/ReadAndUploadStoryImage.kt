/*
 * Loads a chosen image's bytes via the content resolver, then uploads them through
 * uploadStoryImage.
 */
package com.sylerix.native_app.data.repository

import android.content.Context
import android.net.Uri
import java.io.IOException

internal suspend fun RoundsRepository.readAndUploadStoryImage(
    context: Context,
    imageUri: Uri,
    mimeType: String,
): String {
    // A null stream throws IOException; use still closes an opened stream.
    val bytes = context.contentResolver.openInputStream(imageUri).use { input ->
        input?.readBytes() ?: throw IOException("Unable to read selected image")
    }
    return uploadStoryImage(bytes, mimeType)
}
