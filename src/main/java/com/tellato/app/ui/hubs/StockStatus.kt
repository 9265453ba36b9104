/*
 * Maps raw stock status strings to a display label and a theme color for each status.
 */
package com.tellato.app.ui.hubs

import androidx.compose.ui.graphics.Color
import com.tellato.app.ui.theme.HFColors

private enum class StockStatus(val raw: String, val label: String, val color: Color) {
    Ok("ok", "In Stock", HFColors.statusGreen),
    Low("low", "Low", HFColors.statusYellow),
    Urgent("urgent", "Urgent", HFColors.statusRed),
    OrderMore("order_more", "Order More", HFColors.statusOrange);

    companion object {
        // Unknown values fall back to Ok.
        fun of(raw: String) = entries.firstOrNull { it.raw == raw.lowercase() } ?: Ok
    }
}
