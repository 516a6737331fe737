package com.sylerix.native_app.ui.screens.messages

/** Maps an item index to the key of the item at that index. */
class ItemKeyWrapper(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * An index outside items throws, and the key is recomputed on each call.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
