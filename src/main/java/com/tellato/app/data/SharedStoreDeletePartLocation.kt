package com.tellato.app.data

suspend fun SharedStore.deletePartLocationSave(
    id: String,
    orgId: String,
) {
    // Every failure is dropped, and no error reaches the state or the caller.
    runCatching {
        cloud.deletePartLocation(id)
        cloud.emitOrgEvent(orgId, deviceId, "part_location_deleted")
        pullSnapshot(orgId)
    }
}
