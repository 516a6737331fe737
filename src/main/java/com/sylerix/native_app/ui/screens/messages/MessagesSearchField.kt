/*
 * Draws the messages screen's single-line search box, bound to a MutableState<String> that the
 * caller owns and passes in. The text field shows whatever readSearchQuery returns and sends every
 * edit to setSearchQuery. The same state object also goes to ClearSearchContent in the trailing
 * slot, so typing and clearing both act on one shared query.
 */
package com.sylerix.native_app.ui.screens.messages

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sylerix.native_app.ui.theme.Primary500
import com.sylerix.native_app.ui.theme.Primary600
import com.sylerix.native_app.ui.theme.Primary700
import com.sylerix.native_app.ui.theme.Slate200
import com.sylerix.native_app.ui.theme.Slate50

/**
 * The field fills the parent's width less 16dp on each side, with 12dp below it. On focus its
 * outline changes from Slate200 to Primary500 and its fill from Slate50 to white. The icons are
 * sized at 18dp and the text at 14sp.
 */
@Composable
internal fun MessagesSearchField(searchQuery: MutableState<String>) {
    // The field keeps no text of its own. Each keystroke goes through setSearchQuery, and the
    // shown value is read back from the state.
    OutlinedTextField(
        value = readSearchQuery(searchQuery),
        onValueChange = { setSearchQuery(searchQuery, it) },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(bottom = 12.dp),
        placeholder = {
            Text("Buscar por nombre, teléfono o email", fontSize = 14.sp)
        },
        leadingIcon = {
            Icon(
                imageVector = Icons.Outlined.Search,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Primary700,
            )
        },
        shape = RoundedCornerShape(14.dp),
        singleLine = true,
        textStyle = TextStyle(fontSize = 14.sp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = Primary500,
            unfocusedBorderColor = Slate200,
            focusedContainerColor = Color.White,
            unfocusedContainerColor = Slate50,
            cursorColor = Primary600,
        ),
        trailingIcon = { ClearSearchContent(searchQuery) },
    )
}
