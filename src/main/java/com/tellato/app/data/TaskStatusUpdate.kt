/*
 * Sends a task's new status to SharedStore.cloud and then announces task_updated to the org; any
 * thrown error reverts the matching local task to previous and stores the error message.
 */
package com.tellato.app.data

import kotlinx.coroutines.flow.update

suspend fun taskStatusUpdate(
    taskId: String, newStatus: String,
    orgId: String, previous: String?,
) {
    val result = try {
        SharedStore.cloud.updateTaskStatus(taskId, newStatus)
        // Runs only after updateTaskStatus returns normally, so a failed status write emits no
        // event.
        SharedStore.cloud.emitOrgEvent(orgId, SharedStore.deviceId, "task_updated")
    } catch (t: Throwable) { t }
    if (result is Throwable) {
        SharedStore._state.update { s ->
            s.copy(
                tasks = s.tasks.map {
                    if (it.id == taskId && previous != null) it.copy(status = previous) else it
                },
                error = result.message,
            )
        }
    }
}
