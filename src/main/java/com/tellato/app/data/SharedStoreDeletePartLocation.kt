/*
 * Deletes a part location in the cloud, sends an org event, then reloads the snapshot; the steps
 * stop at the first failure.
 */
package com.tellato.app.data

import kotlinx.coroutines.flow.update

suspend fun SharedStore.deletePartLocationSave(
    id: String,
    orgId: String,
) {
    // A failure sets the state's error.
    runCatching {
        cloud.deletePartLocation(id)
        cloud.emitOrgEvent(orgId, deviceId, "part_location_deleted")
        pullSnapshot(orgId)
    }.onFailure { t -> _state.update { it.copy(error = t.message ?: "Failed to delete the location.") } }
}
