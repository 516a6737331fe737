/*
 * Turns the chat back-stack entry into a ChatScreen call, reading the conversation id and
 * other-user id from the entry's arguments and passing them on with the shared controller and
 * repository.
 */
package com.sylerix.native_app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylerix.native_app.data.repository.RoundsRepository
import com.sylerix.native_app.ui.screens.messages.ChatScreen

class ChatRouteContent(
    private val navController: NavHostController,
    private val repo: RoundsRepository,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Bundle.getInt already returns 0 for an absent key, so the elvis only covers a null
        // bundle; either way ChatScreen receives conversation 0.
        val convId = entry.arguments?.getInt("conversationId") ?: 0
        val otherId = entry.arguments?.getString("otherUserId") ?: ""
        ChatScreen(navController, repo, convId, otherId)
    }
}
