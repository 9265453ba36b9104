/*
 * Holds the shared palette as fully opaque ARGB colours (alpha FF), which the screens read
 * directly rather than through a Material colour scheme.
 */
package com.tellato.app.ui.theme

import androidx.compose.ui.graphics.Color

/** The app's palette: a light ground with dark text, and one colour per status. */
object HFColors {
    val background = Color(0xFFF4F6F9)
    val onSurface = Color(0xFF1B2430)
    val outlineSubtle = Color(0xFFD3D9E1)
    val statusBlue = Color(0xFF1E6FD9)
    val statusGreen = Color(0xFF1F8A4C)
    val statusOrange = Color(0xFFD9731E)
    val statusRed = Color(0xFFC62F2F)
    val statusYellow = Color(0xFFB58A00)
}
