/*
 * Joins a key with a list of filters into one comma-separated string, with each filter prefixed by
 * ConversationFilterJoiner.
 */
package com.sylerix.native_app.data.repository

import kotlin.Pair

object ConversationFilterFormatter : Function1<Pair<String, List<String>>, CharSequence> {
    override fun invoke(pair: Pair<String, List<String>>): CharSequence {
        return pair.second.joinToString(",", transform = ConversationFilterJoiner(pair))
    }
}
