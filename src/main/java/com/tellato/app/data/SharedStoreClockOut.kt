/*
 * Records a finished shift as a time entry, sends an org event so other devices see it, then
 * reloads the snapshot. Any failure in these steps is written to the state's error rather than
 * thrown, and later steps are skipped.
 */
package com.tellato.app.data

import java.time.Instant
import kotlinx.coroutines.flow.update

/** Saves the ended [shift] as a time entry of [minutes], then emits the event and refreshes. */
suspend fun SharedStore.clockOutSave(
    totalLunch: Int,
    orgId: String,
    shift: ActiveShift,
    end: Instant,
    minutes: Int,
) {
    try {
        // Only a lunch above zero minutes is written into the notes; otherwise the notes stay
        // empty.
        val notes = if (totalLunch > 0) "Lunch: " + formatLunch(totalLunch) else ""
        timeEntryService.createTimeEntry(
            orgId = orgId,
            userId = shift.userId,
            userName = shift.userName,
            mechanicId = null, mechanicName = null,
            date = end.toString(),
            durationMinutes = minutes,
            notes = notes,
        )
        cloud.emitOrgEvent(orgId, deviceId, "time_entry_logged")
        pullSnapshot(orgId)
    } catch (t: Throwable) {
        _state.update { it.copy(error = t.message ?: "Failed to save time entry.") }
    }
}
