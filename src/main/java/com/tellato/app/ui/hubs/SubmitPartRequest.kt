package com.tellato.app.ui.hubs

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.tellato.app.data.SharedStore
import com.tellato.app.data.ShopState
import com.tellato.app.data.cloud.HFCloudSyncService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update

// Creates a part request for the selected manual hit, then emits an org event and refreshes
// the shared store. Any failure stops the remaining steps; a failed request sets the store's error.
internal suspend fun submitPartRequest(
    cloud: HFCloudSyncService,
    orgId: String,
    request: OrderRequest,
    shopState: State<ShopState>,
    selectedHit: MutableState<HFCloudSyncService.ManualSearchHit?>,
) {
    try {
        // checkNotNull runs before the call, so with no selected hit it throws and no request is
        // sent.
        cloud.createPartRequest(
            orgId,
            null,
            request.planeId,
            request.planeTail,
            request.title,
            request.requestedPart,
            request.urgency,
            readShopState(shopState).currentUser?.displayName,
            request.quantity,
            request.needByDate,
            request.assignedTechUserId,
            checkNotNull(readSelectedHit(selectedHit)).id,
            request.notes,
        )
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        SharedStore._state.update { it.copy(error = e.message ?: "Failed to request the part.") }
        return
    }
    try {
        cloud.emitOrgEvent(
            orgId = orgId,
            deviceIdentifier = SharedStore.deviceIdentifier(),
            eventType = "part_request_created",
        )
    } catch (e: Throwable) {
        // A failed event also skips the refresh, although the request was already created.
        return
    }
    try {
        // Refresh failures are swallowed; the created request and event stand regardless.
        SharedStore.refresh()
    } catch (e: Throwable) {
    }
}
