/*
 * Renders a small pill-shaped badge that shows a sync status. The status text is matched against
 * keywords to pick a preset, and that preset's single color tints the fill, border, icon and
 * label. Because the keyword checks run in order, the first branch that matches decides the
 * result.
 */
package com.tellato.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Cloud
import androidx.compose.material.icons.outlined.CloudDone
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.CloudSync
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tellato.app.ui.theme.HFColors

@Composable
fun IOSSyncBadge(
    statusText: String
) {
    // The preset is worked out from the text again on every recomposition, so the badge keeps no
    // state of its own.
    val preset = syncPresetFor(statusText)

    // The clip comes before the background so that the fill follows the circle. The fill uses 14%
    // alpha and the border 35% alpha of the same color, which keeps the badge in one hue.
    Row(
        modifier = Modifier
            .clip(CircleShape)
            .background(preset.color.copy(alpha = 0.14f))
            .border(1.dp, preset.color.copy(alpha = 0.35f), CircleShape)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The content description is null because the label next to the icon already gives the
        // same status.
        Icon(
            imageVector = preset.icon,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = preset.color
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = preset.label,
            color = preset.color,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

// Maps a free-form status text to the badge's label, icon and color; unknown texts count as synced.
private fun syncPresetFor(statusText: String): SyncPreset {
    // Lowercasing makes the match ignore case, so "Sync ERROR" still contains "error".
    val normalized = statusText.lowercase()
    // The first match wins. "Checking local cache" gives Syncing, not Local, and "ready but
    // failed" gives Synced, not Offline.
    return when {
        normalized.contains("checking") -> SyncPreset(
            label = "Syncing",
            icon = Icons.Outlined.CloudSync,
            color = HFColors.statusBlue
        )
        normalized.contains("active") || normalized.contains("ready") || normalized.contains("synced") -> SyncPreset(
            label = "Synced",
            icon = Icons.Outlined.CloudDone,
            color = HFColors.statusGreen
        )
        normalized.contains("local") -> SyncPreset(
            label = "Local",
            icon = Icons.Outlined.Cloud,
            color = HFColors.statusOrange
        )
        // This is reached only when no earlier keyword matched. For example, "Connection failed"
        // gives a red Offline badge.
        normalized.contains("error") || normalized.contains("fail") -> SyncPreset(
            label = "Offline",
            icon = Icons.Outlined.CloudOff,
            color = HFColors.statusRed
        )
        else -> SyncPreset(
            label = "Synced",
            icon = Icons.Outlined.CloudDone,
            color = HFColors.statusGreen
        )
    }
}

/**
 * Holds the label, icon and color together, so the badge reads every visual choice from one value.
 */
private data class SyncPreset(
    val label: String,
    val icon: ImageVector,
    val color: Color
)
