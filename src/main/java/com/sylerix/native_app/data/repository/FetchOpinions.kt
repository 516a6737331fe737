/*
 * Loads every opinion with its author's profile fields, sorted in descending order by upvotes,
 * downvotes, comment count or creation time, depending on the sort key. Any failure returns an
 * empty list.
 */
package com.sylerix.native_app.data.repository

import com.sylerix.native_app.data.model.Opinion

import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order

internal suspend fun RoundsRepository.fetchOpinions(sort: String): List<Opinion> {
    return try {
        // Any unrecognized sort value falls back to created_at.
        val orderColumn = when (sort) {
            "most_agreed" -> "upvotes"
            "most_disagreed" -> "downvotes"
            "most_discussed" -> "comment_count"
            else -> "created_at"
        }
        client
            .postgrest["opinions"]
            .select(columns = Columns.raw("*, profiles(id, full_name, avatar_url, specialty)")) {
                order(column = orderColumn, order = Order.DESCENDING)
            }
            .decodeList()
    } catch (_: Exception) { emptyList() }
}
