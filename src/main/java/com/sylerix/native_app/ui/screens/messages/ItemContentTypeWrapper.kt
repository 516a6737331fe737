package com.sylerix.native_app.ui.screens.messages

/** Maps an item index to the content type of the item at that index. */
class ItemContentTypeWrapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * An index outside items throws, and the type is recomputed on each call.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
