package com.tellato.app.ui.hubs

import androidx.compose.runtime.MutableState

import com.tellato.app.data.cloud.HFCloudSyncService

/*
 * Click callback for a manual search result row: marks the row's hit as the selected one.
 */
internal class SelectHitAction(
    private val hit: HFCloudSyncService.ManualSearchHit,
    private val selectedHit: MutableState<HFCloudSyncService.ManualSearchHit?>,
) : () -> Unit {
    override fun invoke() {
        // The hit is fixed when the callback is built, so each click selects that row's hit.
        setSelectedHit(selectedHit, hit)
    }
}
