/*
 * Supplies the app's Material 3 typography, using the library's default text styles.
 */
package com.sylerix.native_app.ui.theme

import androidx.compose.material3.Typography

val Typography = Typography()
