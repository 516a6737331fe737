/*
 * Captures five text values with their change callbacks and a changed-flags Int. It acts as a
 * two-argument function that replays the same createPostScreen call with a new composer.
 */
package com.sylerix.native_app.ui.screens.feed

import androidx.compose.runtime.Composer

// Re-invokes the captured composable call with the given composer and change flags.
public class CreatePostScreenKtExternalSyntheticLambda0(
    val text: String,
    val onTextChange: Function1<String, Unit>,
    val text2: String,
    val onTextChange2: Function1<String, Unit>,
    val text3: String,
    val onTextChange3: Function1<String, Unit>,
    val text4: String,
    val onTextChange4: Function1<String, Unit>,
    val text5: String,
    val onTextChange5: Function1<String, Unit>,
    val changed: Int
) : Function2<Any?, Any?, Any?> {
    public override fun invoke(p1: Any?, p2: Any?): Any? {
        // p1 must be a Composer and p2 an Int; any other argument type throws ClassCastException.
        // The stored changed is passed ahead of p2.
        return createPostScreen(
            text,
            onTextChange,
            text2,
            onTextChange2,
            text3,
            onTextChange3,
            text4,
            onTextChange4,
            text5,
            onTextChange5,
            changed,
            p1 as Composer,
            p2 as Int
        )
    }
}
