/*
 * Renders the stories rail in the feed list from the shared UI state's story list, wiring one
 * callback to a fixed story-creation route and another to the story viewer.
 */
package com.sylerix.native_app.ui.screens.feed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.sylerix.native_app.data.model.Story
import com.sylerix.native_app.navigation.Screen

class FeedStoriesItem(
  private val navController: NavController,
  private val uiState: State<FeedUiState>,
) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
    val stories = uiState.value.stories
    val onCreate = remember(navController) {
      { navController.navigate("create_story/general") }
    }
    // Takes the tapped story and builds the viewer route from its id.
    val onStoryClick = remember(navController) {
      { story: Story -> navController.navigate(Screen.StoryViewer.createRoute(story.id)) }
    }
    StoriesRail(stories, onCreate, onStoryClick)
  }
}
