/*
 * Renders a back-arrow icon button that pops the current destination off the navigation back
 * stack; the icon's content description is null, so it has no accessibility label.
 */
package com.sylerix.native_app.ui.screens.profile

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.navigation.NavController

import com.sylerix.native_app.R
import com.sylerix.native_app.ui.theme.TextPrimary

@Composable
fun UserProfileBackIcon(navController: NavController) {
    IconButton(onClick = {
        navController.popBackStack()
    }) { Icon(painterResource(R.drawable.ic_arrow_back), null, tint = TextPrimary) }
}
