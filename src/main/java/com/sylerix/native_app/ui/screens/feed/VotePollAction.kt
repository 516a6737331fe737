package com.sylerix.native_app.ui.screens.feed

import com.sylerix.native_app.data.model.Post

class VotePollAction(
  private val viewModel: FeedViewModel,
  private val post: Post,
) : (Int) -> Unit {
  /**
   * The caller supplies the option id; the post id is fixed here.
   */
  override fun invoke(optionId: Int) {
    viewModel.votePoll(post.id, optionId)
  }
}
