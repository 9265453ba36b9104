/*
 * Shows part requests, part locations, and a manual search that can turn a hit into a part
 * request. A status change is applied to the store first and then sent through SharedStore with
 * the old status. Deletes go through SharedStore. Search results are sorted using the tail numbers
 * of planes in the store that have a manual. The chosen hit is held in a MutableState shared with
 * OrderForm, which clears it after submitting; small helpers read and set that state outside
 * composition.
 */
package com.tellato.app.ui.hubs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import com.tellato.app.data.*
import com.tellato.app.data.cloud.HFCloudSyncService
import com.tellato.app.ui.theme.HFColors
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The order form's values for a part request from a manual hit. */
internal data class OrderRequest(
    val planeId: String?,
    val planeTail: String?,
    val title: String,
    val requestedPart: String,
    val urgency: String,
    val quantity: Int,
    val needByDate: String? = null,
    val assignedTechUserId: String? = null,
    val notes: String? = null,
)

/**
 * Choosing a different hit also resets the order form's fields, because they are keyed on the hit
 * id.
 */
internal fun setSelectedHit(
    selectedHit: MutableState<HFCloudSyncService.ManualSearchHit?>,
    hit: HFCloudSyncService.ManualSearchHit,
) {
    selectedHit.value = hit
}

/**
 * Reads the snapshot at the moment of the call, not the one from the last recomposition.
 */
internal fun readShopState(shopState: State<ShopState>): ShopState = shopState.value

internal fun readSelectedHit(selectedHit: MutableState<HFCloudSyncService.ManualSearchHit?>) = selectedHit.value

/** Part requests with their status, part locations with delete, and the manual search with its order form. */
@Composable
internal fun PartsHub(orgId: String) {
    // The State is kept alongside its value so OrderForm can read the newest planes when the order
    // is placed.
    val shopState = SharedStore.state.collectAsState()
    val shop = shopState.value
    val scope = rememberCoroutineScope()
    var query by remember { mutableStateOf("") }
    var hits by remember { mutableStateOf(emptyList<HFCloudSyncService.ManualSearchHit>()) }
    val selectedHit = remember { mutableStateOf<HFCloudSyncService.ManualSearchHit?>(null) }

    Text("Part requests", style = MaterialTheme.typography.titleMedium, color = HFColors.onSurface)
    shop.partRequests.forEach { request ->
        Text("${request.tailNumber.orEmpty()} · ${request.quantity} × ${request.description} (${request.urgency})", color = HFColors.onSurface)
        ChoiceRow(request.status, listOf("requested", "ordered", "received")) { status ->
            SharedStore._state.update { s -> s.copy(partRequests = s.partRequests.map { if (it.id == request.id) it.copy(status = status) else it }) }
            SharedStore.updatePartRequestStatus(orgId, request.id, status, request.status)
        }
    }
    HorizontalDivider(color = HFColors.outlineSubtle)
    Text("Part locations", style = MaterialTheme.typography.titleMedium, color = HFColors.onSurface)
    shop.partLocations.forEach { location ->
        Row {
            Text("${location.partName}: ${location.location}", color = HFColors.onSurface)
            // Nothing here removes the row from the store; it stays on screen until SharedStore
            // changes the list.
            TextButton(onClick = { scope.launch { SharedStore.deletePartLocationSave(location.id, orgId) } }) { Text("Delete") }
        }
    }
    HorizontalDivider(color = HFColors.outlineSubtle)
    Text("Manual search", style = MaterialTheme.typography.titleMedium, color = HFColors.onSurface)
    Row {
        OutlinedTextField(query, { query = it }, label = { Text("Part or description") })
        Button(onClick = {
            scope.launch {
                // Built from the snapshot taken at this recomposition.
                val planesWithManual = shop.planes.filter { it.hasManual }.map { it.tailNumber }.toSet()
                // A failed search shows no hits, the same as an empty result, and its error is not
                // shown.
                hits = runCatching { SharedStore.cloud.searchManual(query) }.getOrDefault(emptyList())
                    .sortedWith(PlanesWithManualComparator(planesWithManual))
            }
        }) { Text("Search") }
    }
    hits.forEach { hit ->
        val marker = if (selectedHit.value?.id == hit.id) "▶ " else ""
        Text(
            "$marker${hit.planeTailNumber} · ${hit.partNumber} ${hit.description}",
            Modifier.clickable(onClick = SelectHitAction(hit, selectedHit)), color = HFColors.onSurface,
        )
    }
    // The order form appears only while a hit is selected.
    selectedHit.value?.let { hit -> OrderForm(orgId, hit, shopState, selectedHit) }
}

@Composable
private fun OrderForm(
    orgId: String,
    hit: HFCloudSyncService.ManualSearchHit,
    shopState: State<ShopState>,
    selectedHit: MutableState<HFCloudSyncService.ManualSearchHit?>,
) {
    val scope = rememberCoroutineScope()
    // Keyed on hit id, so choosing another hit resets quantity, urgency and notes to 1, normal and
    // blank.
    var quantity by remember(hit.id) { mutableStateOf("1") }
    var urgency by remember(hit.id) { mutableStateOf("normal") }
    var notes by remember(hit.id) { mutableStateOf("") }

    Text("Order ${hit.partNumber} for ${hit.planeTailNumber}", color = HFColors.onSurface)
    OutlinedTextField(quantity, { quantity = it }, label = { Text("Quantity") })
    ChoiceRow(urgency, listOf("normal", "urgent", "aog")) { urgency = it }
    OutlinedTextField(notes, { notes = it }, label = { Text("Notes") })
    Button(onClick = {
        val plane = shopState.value.planes.firstOrNull { it.tailNumber == hit.planeTailNumber }
        val request = OrderRequest(
            planeId = plane?.id, planeTail = hit.planeTailNumber, title = "Order ${hit.partNumber}",
            requestedPart = "${hit.partNumber} ${hit.description}", urgency = urgency,
            quantity = quantity.toIntOrNull() ?: 1, notes = notes.ifBlank { null },
        )
        scope.launch {
            submitPartRequest(SharedStore.cloud, orgId, request, shopState, selectedHit)
            // Clearing the selection closes the form once submitPartRequest returns.
            selectedHit.value = null
        }
    }) { Text("Order part") }
}
