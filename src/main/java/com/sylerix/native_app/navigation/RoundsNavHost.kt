/*
 * Maps each Screen route to its destination content, starting at the feed. Destinations get the
 * shared NavHostController and RoundsRepository, Profile and Settings also get onSignOut, and
 * routes with typed or optional arguments declare them here.
 */
package com.sylerix.native_app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.sylerix.native_app.data.repository.RoundsRepository

/**
 * The signed-in app's destinations, starting at the feed.
 */
@Composable
fun RoundsNavHost(
    navController: NavHostController,
    repo: RoundsRepository,
    onSignOut: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Feed is also the route RoundsBottomBar falls back to before any back-stack entry exists.
    NavHost(navController = navController, startDestination = Screen.Feed.route, modifier = modifier) {
        // Most destinations are values built from the controller and repository, then invoked with
        // the AnimatedContentScope and the back-stack entry.
        composable(Screen.Feed.route) { entry -> FeedRouteContent(navController, repo)(this, entry) }
        composable(Screen.Opinions.route) { entry -> OpinionsDestination(navController, repo)(this, entry) }
        composable(Screen.Locums.route) { entry -> LocumsDestination(repo)(this, entry) }
        composable(Screen.Messages.route) { entry -> MessagesDestination(navController, repo)(this, entry) }
        // Profile, PostOpinion and OpinionDetail pass a ready content lambda instead of wrapping
        // one.
        composable(Screen.Profile.route, content = profileDestination(navController, repo, onSignOut))
        composable(Screen.Notifications.route) { entry -> NotificationsDestination(navController, repo)(this, entry) }
        composable(Screen.Network.route) { entry -> NetworkDestination(navController, repo)(this, entry) }
        composable(Screen.Settings.route) { entry -> SettingsDestination(navController, repo, onSignOut)(this, entry) }
        composable(Screen.EditProfile.route) { entry -> EditProfileRouteContent(navController, repo)(this, entry) }
        composable(Screen.CheckForUpdates.route) { entry -> CheckForUpdatesDestination(navController, repo)(this, entry) }
        composable(Screen.PostOpinion.route, content = postOpinionDestination(navController, repo))
        // Undeclared placeholders such as postType, storyId and otherUserId are read as strings by
        // Navigation.
        composable(Screen.CreatePost.route) { entry -> CreatePostRouteContent(navController, repo)(this, entry) }
        composable(Screen.CreateStory.route) { entry -> CreateStoryRouteContent(navController, repo)(this, entry) }
        composable(Screen.StoryViewer.route) { entry -> StoryViewerRouteContent(navController, repo)(this, entry) }
        composable(Screen.UserProfile.route) { entry -> UserProfileDestination(navController, repo)(this, entry) }
        // IntType makes the entry hold opinionId as an Int, matching
        // OpinionDetail.createRoute(Int).
        composable(
            Screen.OpinionDetail.route,
            arguments = listOf(navArgument("opinionId") { type = NavType.IntType }),
            content = opinionDetailDestination(navController, repo),
        )
        composable(
            Screen.Chat.route,
            arguments = listOf(navArgument("conversationId") { type = NavType.IntType }),
        ) { entry -> ChatRouteContent(navController, repo)(this, entry) }
        // userId is the path argument; the name and avatar come from callArguments.
        composable(Screen.VoiceCall.route, arguments = callArguments) { entry ->
            VoiceCallDestination(navController)(this, entry)
        }
        composable(Screen.VideoCall.route, arguments = callArguments) { entry ->
            VideoCallDestination(navController)(this, entry)
        }
    }
}

/**
 * Making them nullable is what lets Navigation match a call route whose query leaves either value
 * out; a missing one arrives as null.
 */
private val callArguments = listOf("userName", "userAvatar").map { name ->
    navArgument(name) {
        type = NavType.StringType
        nullable = true
    }
}
