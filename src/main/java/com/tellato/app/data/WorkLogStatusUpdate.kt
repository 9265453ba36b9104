/*
 * Writes a work log's new status to SharedStore.cloud, then emits work_log_updated for the org; on
 * any thrown error it resets that work log's local status to previous and records the message.
 */
package com.tellato.app.data

import kotlinx.coroutines.flow.update

suspend fun workLogStatusUpdate(
    workLogId: String, newStatus: String,
    orgId: String, previous: String?,
) {
    val result = try {
        SharedStore.cloud.updateWorkLogStatus(workLogId, newStatus)
        SharedStore.cloud.emitOrgEvent(orgId, SharedStore.deviceId, "work_log_updated")
    } catch (t: Throwable) { t }
    if (result is Throwable) {
        SharedStore._state.update { s ->
            s.copy(
                workLogs = s.workLogs.map {
                    // Every entry with a matching id reverts, and a null previous skips the revert
                    // while error is still set.
                    if (it.id == workLogId && previous != null) it.copy(status = previous) else it
                },
                error = result.message,
            )
        }
    }
}
