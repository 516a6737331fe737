package com.sylerix.native_app.util

import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

private val olderDateFormat = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US)

/**
 * "just now" under a minute, then "5m", "3h", "2d"; from a week on, the date. Text that is no
 * timestamp is returned as it is.
 */
fun timeAgo(createdAt: String, now: Instant = Instant.now()): String {
    val text = createdAt.trim().replace(' ', 'T')
    val time = runCatching { OffsetDateTime.parse(text).toInstant() }
        .recoverCatching { LocalDateTime.parse(text).toInstant(ZoneOffset.UTC) }
        .getOrNull() ?: return createdAt
    val seconds = Duration.between(time, now).seconds
    return when {
        seconds < 60 -> "just now"
        seconds < 3_600 -> "${seconds / 60}m"
        seconds < 86_400 -> "${seconds / 3_600}h"
        seconds < 7 * 86_400 -> "${seconds / 86_400}d"
        else -> olderDateFormat.format(time.atZone(ZoneId.systemDefault()))
    }
}
