/*
 * Groups like rows by their reactionType, so Kotlin's Grouping operations such as eachCount can
 * tally rows per reaction.
 */
package com.sylerix.native_app.data.repository

import kotlin.collections.Grouping

class LikeRowGrouping(private val source: Iterable<RoundsRepository.LikeRow>) : Grouping<RoundsRepository.LikeRow, String> {
    override fun sourceIterator(): Iterator<RoundsRepository.LikeRow> = source.iterator()
    override fun keyOf(element: RoundsRepository.LikeRow): String = element.reactionType
}
