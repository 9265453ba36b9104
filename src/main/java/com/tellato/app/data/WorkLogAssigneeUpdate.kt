/*
 * Saves a work log's new assignee id and name to SharedStore.cloud, then emits work_log_reassigned
 * from this device; if either call throws, the local work log takes back the assignee fields from
 * previous and the error message is stored.
 */
package com.tellato.app.data

import com.tellato.app.data.model.HFWorkLog
import kotlinx.coroutines.flow.update

suspend fun workLogAssigneeUpdate(
    workLogId: String, assignedUserId: String, assignedUserName: String,
    orgId: String, previous: HFWorkLog?,
) {
    val result = try {
        SharedStore.cloud.updateWorkLogAssignee(workLogId, assignedUserId, assignedUserName)
        SharedStore.cloud.emitOrgEvent(orgId, SharedStore.deviceId, "work_log_reassigned")
    } catch (t: Throwable) { t }
    if (result is Throwable) {
        SharedStore._state.update { s ->
            s.copy(
                workLogs = s.workLogs.map {
                    // Only assignedUserId and assignedUserName are copied from previous; every
                    // other field keeps its current state value, and a null previous leaves the
                    // entry unchanged.
                    if (it.id == workLogId && previous != null)
                        it.copy(
                            assignedUserId = previous.assignedUserId,
                            assignedUserName = previous.assignedUserName,
                        )
                    else it
                },
                error = result.message,
            )
        }
    }
}
