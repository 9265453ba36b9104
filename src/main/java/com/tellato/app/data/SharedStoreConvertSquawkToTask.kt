package com.tellato.app.data

import com.tellato.app.data.model.HFSquawk
import com.tellato.app.data.model.HFTask
import kotlinx.coroutines.flow.update

/** Saves [task], marks [squawk] converted and emits the event; restores local state on failure. */
suspend fun SharedStore.convertSquawkToTaskSave(
    task: HFTask,
    squawk: HFSquawk,
    orgId: String,
    prevStatus: String,
) {
    // No snapshot pull follows success, so the caller's optimistic local changes remain the
    // current state.
    try {
        cloud.upsertTask(task)
        // Steps run in order, and a failure at any one triggers the full local rollback below.
        cloud.updateSquawkStatus(squawk.id, "convertedToTask")
        cloud.emitOrgEvent(orgId, deviceId, "squawk_converted_to_task")
        return
    } catch (e: Throwable) {
        // Roll back the optimistic changes before surfacing the error.
        _state.update { current ->
            current.copy(
                tasks = current.tasks.filterNot { t -> t.id == task.id },
                squawks = current.squawks.map { sq ->
                    if (sq.id == squawk.id) sq.copy(status = prevStatus) else sq
                },
                error = e.message,
            )
        }
    }
}
