/*
 * Writes rows to time_entries through the cloud service's insert, which returns the saved row as
 * JSON. The first overload takes every column. The second is for work logs: it puts the tech in
 * user_id and user_name and leaves the mechanic fields null.
 */
package com.tellato.app.data.cloud

import kotlinx.serialization.json.put

/** Saves time entries, the hours that a tech or a shift logs, through [cloud]. */
class TimeEntryService(private val cloud: HFCloudSyncService) {

    /** Saves one time entry row of [durationMinutes] on [date]. */
    suspend fun createTimeEntry(
        orgId: String, userId: String?, userName: String?, mechanicId: String?, mechanicName: String?,
        date: String, durationMinutes: Int, notes: String,
        planeId: String? = null, planeName: String? = null, workLogId: String? = null,
    ) = cloud.insert("time_entries") {
        // Each optional field left null is sent as JSON null rather than left out of the row.
        put("org_id", orgId); put("user_id", userId); put("user_name", userName)
        put("mechanic_id", mechanicId); put("mechanic_name", mechanicName); put("date", date)
        put("duration_minutes", durationMinutes); put("notes", notes)
        put("plane_id", planeId); put("plane_name", planeName); put("work_log_id", workLogId)
    }

    /** The work log's form: the tech who logged the time is the entry's user. */
    suspend fun createTimeEntry(
        orgID: String, techID: String?, techName: String, planeID: String?, planeName: String?,
        startDate: String, minutes: Int, taskDescription: String, workLogID: String,
    ) = createTimeEntry(orgID, techID, techName, null, null, startDate, minutes, taskDescription, planeID, planeName, workLogID)
}
