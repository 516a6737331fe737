package com.sylerix.native_app.ui.screens.feed

/**
 * Function1<Int, Any?> for the itemsIndexed() contentType lambda.
 * Reads items[index] and returns null as the content type.
 */
internal class ItemsIndexedContentTypeLambda(
    private val items: List<Any>
) : Function1<Int, Any?> {
    /**
     * Every item gets a null content type; the read only makes out-of-range indices throw.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
