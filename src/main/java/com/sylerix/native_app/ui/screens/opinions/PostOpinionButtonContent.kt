/*
 * Renders a full-width, rounded, dark-green button that navigates to the post-opinion route when
 * tapped. The caller supplies the button's label as row content.
 */
package com.sylerix.native_app.ui.screens.opinions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.sylerix.native_app.navigation.Screen
import com.sylerix.native_app.ui.theme.DarkGreen

@Composable
internal fun PostOpinionButtonContent(
    navController: NavController,
    content: @Composable RowScope.() -> Unit,
) {
    // The click lambda is remembered with navController as its key, so recompositions reuse the
    // same instance. A new lambda is built only when a different controller is passed in.
    Button(
        onClick = remember(navController) { { navController.navigate(Screen.PostOpinion.route) } },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 14.dp)
            .height(52.dp),
        shape = RoundedCornerShape(28.dp),
        colors = ButtonDefaults.buttonColors(containerColor = DarkGreen),
        content = content,
    )
}
