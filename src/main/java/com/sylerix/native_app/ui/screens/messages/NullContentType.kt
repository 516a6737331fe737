package com.sylerix.native_app.ui.screens.messages

/** Returns null for every item. */
object NullContentType : Function1<Any?, Nothing?> {
    /**
     * The Nothing? return type allows only null, whatever the item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
