/*
 * Builds a click handler that, when invoked, navigates to the detail route for the given opinion's
 * id.
 */
package com.sylerix.native_app.ui.screens.opinions

import androidx.navigation.NavController

import com.sylerix.native_app.data.model.Opinion
import com.sylerix.native_app.navigation.Screen

internal fun NavigateToOpinionDetail(
    navController: NavController,
    opinion: Opinion,
): () -> Unit = {
    navController.navigate(Screen.OpinionDetail.createRoute(opinion.id))
}
