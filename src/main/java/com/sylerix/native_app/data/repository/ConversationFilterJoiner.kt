/*
 * Prefixes a single filter with the pair's key, joining them with a dot unless the filter is
 * wrapped in parentheses.
 */
package com.sylerix.native_app.data.repository

import kotlin.Pair

class ConversationFilterJoiner(private val pair: Pair<String, List<String>>) : Function1<String, CharSequence> {
    override fun invoke(filter: String): CharSequence {
        // For key "or", the filter "(a.eq.1)" becomes "or(a.eq.1)", while "eq.1" becomes
        // "or.eq.1".
        val isLogicalOperator = filter.startsWith("(") && filter.endsWith(")")
        val separator = if (isLogicalOperator) "" else "."
        return "${pair.first}$separator$filter"
    }
}
