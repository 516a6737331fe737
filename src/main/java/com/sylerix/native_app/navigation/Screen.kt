package com.sylerix.native_app.navigation

import android.net.Uri
import java.net.URLEncoder

/**
 * Routes of [RoundsNavHost]; screens with arguments build their concrete route with createRoute.
 */
sealed class Screen(val route: String) {
    object Feed : Screen("feed")
    object Opinions : Screen("opinions")
    object Locums : Screen("locums")
    object Messages : Screen("messages")
    object Profile : Screen("profile")
    object Notifications : Screen("notifications")
    object Network : Screen("network")
    object Settings : Screen("settings")
    object EditProfile : Screen("edit_profile")
    object CheckForUpdates : Screen("check_for_updates")
    object PostOpinion : Screen("post_opinion")

    object CreatePost : Screen("create_post/{postType}") {
        fun createRoute(postType: String) = "create_post/$postType"
    }

    object CreateStory : Screen("create_story/{category}")

    object StoryViewer : Screen("story_viewer/{storyId}") {
        fun createRoute(storyId: String) = "story_viewer/$storyId"
    }

    object UserProfile : Screen("user_profile/{userId}") {
        fun createRoute(userId: String) = "user_profile/$userId"
    }

    object OpinionDetail : Screen("opinion_detail/{opinionId}") {
        fun createRoute(opinionId: Int) = "opinion_detail/$opinionId"
    }

    object Chat : Screen("chat/{conversationId}/{otherUserId}") {
        fun createRoute(conversationId: Int, otherUserId: String) = "chat/$conversationId/$otherUserId"
    }

    object VoiceCall : Screen("voice_call/{userId}?userName={userName}&userAvatar={userAvatar}") {
        fun createRoute(userId: String, userName: String, userAvatar: String) =
            callRoute("voice_call", userId, userName, userAvatar)
    }

    object VideoCall : Screen("video_call/{userId}?userName={userName}&userAvatar={userAvatar}") {
        fun createRoute(userId: String, userName: String, userAvatar: String) =
            callRoute("video_call", userId, userName, userAvatar)
    }
}

// Name and avatar are optional query arguments, so an empty one is left out and the route still
// matches; the destinations then fall back to "User" and "". Navigation decodes an argument once
// and the destinations URL-decode it again, so each value is encoded for both.
private fun callRoute(base: String, userId: String, userName: String, userAvatar: String): String {
    val query = listOf("userName" to userName, "userAvatar" to userAvatar)
        .filter { it.second.isNotEmpty() }
        .joinToString("&") { "${it.first}=${Uri.encode(URLEncoder.encode(it.second, "UTF-8"))}" }
    return if (query.isEmpty()) "$base/$userId" else "$base/$userId?$query"
}
