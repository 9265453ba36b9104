package com.tellato.app.ui.hubs

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.tellato.app.data.model.HFWorkCategory

/**
 * Display descriptor for a work-order category card.
 */
private data class CategoryTile(
    val category: HFWorkCategory,
    val icon: ImageVector,
    val accent: Color,
)
