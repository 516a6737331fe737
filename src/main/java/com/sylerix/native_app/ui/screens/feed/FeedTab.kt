/*
 * Lists three feed tabs, each pairing its constant with a fixed label string.
 */
package com.sylerix.native_app.ui.screens.feed

enum class FeedTab(val label: String) {
    ForYou("For You"),
    Following("Following"),
    Trending("Trending")
}
