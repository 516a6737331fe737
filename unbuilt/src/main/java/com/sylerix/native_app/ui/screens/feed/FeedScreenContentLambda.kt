/*
 * Holds six callbacks and two integers, and when invoked with a Composer and a changed value
 * forwards them all, in order, to feedScreenContent.
 */
package com.sylerix.native_app.ui.screens.feed

import androidx.compose.runtime.Composer

class FeedScreenContentLambda(
  private val action0: () -> Unit,
  private val action1: () -> Unit,
  private val action2: () -> Unit,
  private val action3: () -> Unit,
  private val action4: () -> Unit,
  private val action5: () -> Unit,
  private val arg6: Int,
  private val arg7: Int,
) : (Composer, Int) -> Unit {
  override fun invoke(composer: Composer, changed: Int) {
    feedScreenContent(action0, action1, action2, action3, action4, action5, arg6, arg7, composer,
        changed)
  }
}
