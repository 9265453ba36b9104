package com.tellato.app.ui.hubs

import androidx.compose.ui.graphics.Color

/**
 * Logical ATA grouping with a display title and accent color.
 */
private data class AtaBucket(val title: String, val accent: Color)
