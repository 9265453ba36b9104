/*
 * SharedStore keeps one in-memory snapshot of a single org's shop data in a StateFlow that the UI
 * observes, and pullSnapshot replaces it wholesale from the cloud rows. Writes run on a
 * Main-dispatched supervisor scope: they call the cloud, emit an org event tagged with this
 * device's id, and then either re-pull or roll the local state back on failure. startRealtime
 * re-pulls the snapshot on every org event and reconnects with backoff. refresh only works after
 * some pullSnapshot has recorded an org id.
 */
package com.tellato.app.data

import com.tellato.app.data.cloud.HFCloudSyncService
import com.tellato.app.data.cloud.TimeEntryService
import com.tellato.app.data.model.HFPartLocation
import com.tellato.app.data.model.HFPlane
import com.tellato.app.data.model.HFTask
import com.tellato.app.data.model.HFUserProfile
import com.tellato.app.data.model.HFWorkLog
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

object SharedStore {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    internal val cloud = HFCloudSyncService()
    internal val timeEntryService = TimeEntryService(cloud)
    /**
     * A fresh random UUID is made each time the object initializes, so the id differs on every app
     * process start.
     */
    internal val deviceId = getDeviceId()
    internal val _state = MutableStateFlow(ShopState())
    val state: StateFlow<ShopState> = _state.asStateFlow()
    private var lastOrgId: String? = null

    private fun getDeviceId(): String = UUID.randomUUID().toString()

    internal fun deviceIdentifier(): String = deviceId

    /** Loads the org's rows and the signed-in user's profile; throws when any read fails. */
    internal suspend fun pullSnapshot(orgId: String) {
        // This is set before any read, so even a pull that throws makes a later refresh target
        // this org.
        lastOrgId = orgId
        val users = cloud.fetchOrgRows<HFUserProfile>("profiles", orgId)
        val me = cloud.currentUserId()
        // A new ShopState is built rather than copied, so any field not passed here, such as
        // error, takes ShopState's default. currentUser is null when the signed-in id matches no
        // fetched profile.
        _state.value = ShopState(
            planes = cloud.fetchOrgRows<HFPlane>("planes", orgId).sortedWith(PlaneTailNumberComparator()),
            tasks = cloud.fetchOrgRows<HFTask>("tasks", orgId).sortedWith(TaskUpdatedAtDescendingComparator()),
            squawks = cloud.fetchOrgRows("squawks", orgId),
            workLogs = cloud.fetchOrgRows<HFWorkLog>("work_logs", orgId).sortedWith(WorkLogUpdatedAtDescendingComparator()),
            partRequests = cloud.fetchOrgRows("part_requests", orgId),
            partLocations = cloud.fetchOrgRows<HFPartLocation>("part_locations", orgId)
                .sortedWith(PartLocationUpdatedAtDescendingComparator()),
            users = users,
            currentUser = users.firstOrNull { it.id == me },
        )
    }

    internal suspend fun cleanupOldOrgEvents(orgId: String) = cloud.deleteOldOrgEvents(orgId)

    /** Pulls again for the org of the last pull. */
    internal fun refresh() {
        lastOrgId?.let { refresh(it) }
    }

    private fun refresh(orgId: String) {
        // This is fire-and-forget, so the caller gets no result and does not wait for the pull to
        // finish.
        scope.launch { pullSnapshot(orgId) }
    }

    // ── Work log progress ──────────────────────────────────────────────────────

    internal fun saveWorkLogProgress(
        orgId: String,
        me: HFUserProfile?,
        workLog: HFWorkLog,
        minutes: Int,
        notes: String,
        signOff: Boolean
    ) {
        scope.launch {
            try {
                // If minutes is zero or negative, no time entry is made, but sign-off, the event
                // and the re-pull still run. techName falls back to "Tech" when there is no
                // profile or the name is blank.
                if (minutes > 0) {
                    timeEntryService.createTimeEntry(
                        orgID = orgId,
                        techID = me?.id,
                        techName = me?.displayName?.ifBlank { "Tech" } ?: "Tech",
                        planeID = workLog.planeId,
                        planeName = workLog.planeTailNumber.ifBlank { null },
                        startDate = Instant.now().toString(),
                        minutes = minutes,
                        taskDescription = notes,
                        workLogID = workLog.id
                    )
                }
                if (signOff) {
                    cloud.updateWorkLogStatus(workLog.id, "done")
                    // Marking the log done locally shows the change at once. The pullSnapshot
                    // below then replaces it with whatever the cloud returns.
                    _state.update { st ->
                        st.copy(workLogs = st.workLogs.map { wl ->
                            if (wl.id == workLog.id) wl.copy(status = "done") else wl
                        })
                    }
                }
                // The event goes out only after the writes succeed, so other devices that pull on
                // it see the new rows.
                cloud.emitOrgEvent(orgId, deviceId, if (signOff) "work_log_signed_off" else "work_log_progress_saved")
                pullSnapshot(orgId)
            } catch (e: Throwable) {
                // Any failing step aborts the rest. For example, if the time entry throws, the log
                // is not signed off and no event is sent.
                _state.update { it.copy(error = e.message ?: "Failed to save progress.") }
            }
        }
    }

    // ── Realtime sync ──────────────────────────────────────────────────────────

    internal fun startRealtime(orgId: String) {
        scope.launch {
            // The backoff doubles after each failure (5s, 10s, 20s, 40s, then capped at 60s) and
            // returns to 5s once an event arrives.
            var retryDelay = 5_000L
            while (true) {
                try {
                    cloud.orgEventFlow(orgId, deviceId).collect {
                        retryDelay = 5_000L // reset on successful event
                        pullSnapshot(orgId)
                    }
                } catch (e: Throwable) {
                    _state.update { it.copy(error = "Sync disconnected — retrying…") }
                    delay(retryDelay)
                    retryDelay = minOf(retryDelay * 2, 60_000L)
                    // This clears whatever error is current, including one set by another action
                    // during the delay.
                    _state.update { it.copy(error = null) }
                }
            }
        }
    }

    // ── Part request actions ───────────────────────────────────────────────────

    internal fun updatePartRequestStatus(orgId: String, partRequestId: String, newStatus: String, previous: String?) {
        scope.launch {
            try {
                cloud.updatePartRequestStatus(partRequestId, newStatus)
                // Nothing here changes local state on success. If the call fails with a null
                // previous value, only the error is set.
                cloud.emitOrgEvent(orgId, deviceId, "part_request_updated")
            } catch (e: Throwable) {
                // Restore the previous status
                _state.update { st ->
                    st.copy(
                        partRequests = st.partRequests.map { pr ->
                            if (pr.id == partRequestId && previous != null) pr.copy(status = previous) else pr
                        },
                        error = e.message
                    )
                }
            }
        }
    }

}

/**
 * Example: started at 9:00, now 12:30 gives 210; with 30 accrued lunch minutes and a lunch running
 * since 12:20 (10), the result is 170. ChronoUnit.between truncates each span to whole minutes.
 */
fun ActiveShift.liveWorkedMinutes(now: Instant = Instant.now()): Int {
    val totalMin = ChronoUnit.MINUTES.between(startedAt, now).toInt().coerceAtLeast(0)
    // Also subtract the elapsed time of a lunch that is still running, so
    // the worked count does not advance during lunch.
    val runningLunchMin = lunchStartedAt?.let {
        ChronoUnit.MINUTES.between(it, now).toInt().coerceAtLeast(0)
    } ?: 0
    return (totalMin - lunchMinutesAccrued - runningLunchMin).coerceAtLeast(0)
}

/** Formats a minute count as "Hh Mm" / "Hh" / "Mm". */
internal fun formatLunch(minutes: Int): String {
    // 90 gives "1h 30m", 120 gives "2h", 45 gives "45m", and 0 gives "0m", because the h == 0
    // branch is checked first.
    val h = minutes / 60
    val m = minutes % 60
    return when {
        h == 0 -> "${m}m"
        m == 0 -> "${h}h"
        else -> "${h}h ${m}m"
    }
}
