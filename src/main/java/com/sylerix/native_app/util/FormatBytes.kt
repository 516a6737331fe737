/*
 * Turns a byte count into a short size with one decimal place, stepping by 1024 and stopping at
 * TB, so larger sizes stay in TB.
 */
package com.sylerix.native_app.util

import java.util.Locale

/** 512 gives "512 B", 1536 "1.5 KB", 1572864 "1.5 MB". */
fun formatBytes(bytes: Long): String {
    if (bytes < 1024) return "$bytes B"
    val units = listOf("KB", "MB", "GB", "TB")
    var value = bytes / 1024.0
    var unit = 0
    while (value >= 1024 && unit < units.lastIndex) {
        value /= 1024
        unit++
    }
    return String.format(Locale.US, "%.1f %s", value, units[unit])
}
