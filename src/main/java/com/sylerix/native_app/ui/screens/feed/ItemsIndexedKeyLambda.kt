package com.sylerix.native_app.ui.screens.feed

/**
 * Function1<Int, Any> for the itemsIndexed() key lambda.
 * Passes the index and the item at that index to the given key function.
 */
internal class ItemsIndexedKeyLambda(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {
    /**
     * The key function gets the index first, then items[index]; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
