package com.tellato.app.ui.hubs

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.tellato.app.data.SharedStore
import com.tellato.app.data.ShopState
import com.tellato.app.data.cloud.HFCloudSyncService
import com.tellato.app.data.model.HFPlane
import java.util.UUID
import kotlinx.coroutines.CancellationException

/**
 * Saves the form as a squawk, reading current field values at call time. setSaving(false) runs on
 * every exit; onDismiss runs only on full success.
 */
internal suspend fun saveSquawk(
    cloud: HFCloudSyncService,
    orgId: String,
    plane: HFPlane,
    title: MutableState<String>,
    notes: MutableState<String>,
    photos: SnapshotStateList<Bitmap>,
    shopState: State<ShopState>,
    needsParts: MutableState<Boolean>,
    requestedPart: MutableState<String>,
    urgency: MutableState<String>,
    onDismiss: () -> Unit,
    onError: (String) -> Unit,
    setSaving: (Boolean) -> Unit,
) {
    try {
        // Compression runs on Dispatchers.Default, off the main thread.
        val compressed = compressPhotos(photos)
        val squawkId = UUID.randomUUID().toString()
        val paths = mutableListOf<String>()
        // Step 1 – upload each compressed photo under a placeholder squawk id.
        for (data in compressed) {
            paths.add(cloud.uploadSquawkPhoto(data, orgId, squawkId))
        }
        // Step 2 – create the squawk row; the new squawk id is returned.
        val created = cloud.createSquawk(
            orgId = orgId,
            planeId = plane.id,
            tailNumber = plane.tailNumber,
            title = title.value.trim(),
            squawkNotes = notes.value.trim(),
            createdBy = shopState.value.currentUser?.id,
            createdByName = shopState.value.currentUser?.displayName,
            photoPaths = paths,
            deviceId = SharedStore.deviceIdentifier(),
        )
        // Step 3 – if the mechanic flagged a parts need, also create a part request.
        if (needsParts.value && (requestedPart.value.isNotBlank() || title.value.isNotBlank())) {
            // A blank part text falls back to the title.
            cloud.createPartRequest(
                orgId = orgId,
                workOrderId = created,
                planeId = plane.id,
                tailNumber = plane.tailNumber,
                workOrderTitle = title.value.trim(),
                description = requestedPart.value.trim().ifBlank { title.value.trim() },
                urgency = urgency.value,
                createdByName = shopState.value.currentUser?.displayName,
            )
        }
        // Step 4 – refresh shared data and close the sheet.
        SharedStore.refresh()
        // Reached only when every step above succeeded; any exception leaves the sheet open.
        onDismiss()
    } catch (t: Throwable) {
        // Cancellation is passed on; any other failure is reported here, with fallback text when
        // the message is null.
        if (t is CancellationException) throw t
        onError(t.message ?: "Failed to save squawk.")
    } finally {
        setSaving(false)
    }
}
