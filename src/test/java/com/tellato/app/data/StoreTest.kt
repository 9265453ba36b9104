package com.tellato.app.data

import androidx.compose.runtime.mutableStateOf
import com.tellato.app.*
import com.tellato.app.auth.AuthManager
import com.tellato.app.data.cloud.*
import com.tellato.app.ui.hubs.*
import io.github.jan.supabase.realtime.*
import java.time.Instant
import kotlinx.coroutines.*
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.update
import org.junit.*
import org.junit.Assert.*

class StoreTest {
    @Before
    fun signIn() {
        // SharedStore and StandIn are objects that outlive each test, and one test signs out, so
        // each test restores the session here.
        assertEquals(AuthManager.UpdateResult.Success, StandIn.signIn())
    }

    @Test
    fun snapshotOrdersPlanesByTailAndTheRestNewestFirst() = runBlocking {
        SharedStore.pullSnapshot("org-1")
        val state = SharedStore.state.value
        // The expected lists fix the snapshot's sorting of the seeded rows: planes by tail number,
        // the other lists newest first.
        assertEquals(listOf("N208CD", "n512ab"), state.planes.map { it.tailNumber })
        assertEquals(listOf("t-2", "t-1"), state.tasks.map { it.id })
        assertEquals(listOf("w-2", "w-1"), state.workLogs.map { it.id })
        assertEquals(listOf("l-2", "l-1"), state.partLocations.map { it.id })
        assertEquals("Dana Reyes", state.currentUser?.displayName)
    }

    @Test
    fun refusedStatusUpdateRestoresPreviousStatusAndSetsError() = runBlocking {
        SharedStore.pullSnapshot("org-1")
        AuthManager.signOut()
        SharedStore._state.update { s -> s.copy(tasks = s.tasks.map { it.copy(status = "done") }) }
        taskStatusUpdate("t-1", "done", "org-1", "open")
        assertEquals("open", SharedStore.state.value.tasks.first { it.id == "t-1" }.status)
        assertTrue(SharedStore.state.value.error!!.contains("permission denied"))
    }

    @Test
    fun workLogProgressSavesTimeEntryAndSignsOff() {
        // Only the pull suspends; saveWorkLogProgress returns at once and its writes are awaited
        // below.
        runBlocking { SharedStore.pullSnapshot("org-1") }
        val log = SharedStore.state.value.workLogs.first { it.id == "w-2" }
        SharedStore.saveWorkLogProgress("org-1", SharedStore.state.value.currentUser, log, 45, "Drained", true)
        // The test assumes the sign-off event is written after the log's status and its time
        // entry, so those rows are read right away.
        eventually { StandIn.rows("org_events").any { it.str("event_type") == "work_log_signed_off" } }
        assertEquals("done", StandIn.rows("work_logs").first { it.str("id") == "w-2" }.str("status"))
        val entry = StandIn.rows("time_entries").single { it.str("work_log_id") == "w-2" }
        assertEquals(listOf("45", "Dana Reyes", "Drained"), listOf("duration_minutes", "user_name", "notes").map { entry.str(it) })
    }

    @Test
    fun clockOutSavesEntryWithLunchNotes() = runBlocking {
        val end = Instant.parse("2026-12-01T17:00:00Z")
        val shift = ActiveShift("u-admin", "Dana Reyes", Instant.parse("2026-12-01T08:00:00Z"), lunchMinutesAccrued = 75)
        // From 08:00 to 17:00 is 540 minutes. Minus the 75 accrued lunch minutes gives the
        // expected 465, and 75 minutes is noted as 1h 15m.
        SharedStore.clockOutSave(75, "org-1", shift, end, shift.liveWorkedMinutes(end))
        val entry = StandIn.rows("time_entries").single { it.str("date") == end.toString() }
        assertEquals(listOf("465", "Lunch: 1h 15m"), listOf(entry.str("duration_minutes"), entry.str("notes")))
    }

    @Test
    fun orgEventsOfOtherDevicesArriveAndOwnAreDropped() = runBlocking {
        val received = Channel<HFCloudSyncService.OrgEvent>(Channel.UNLIMITED)
        // This collects on IO because eventually below blocks runBlocking's only thread with
        // Thread.sleep.
        val job = launch(Dispatchers.IO) { SharedStore.cloud.orgEventFlow("org-1", "this-device").collect { received.send(it) } }
        // The test waits for a subscribed channel so the emits are not sent before the join
        // completes.
        eventually { supabase.realtime.subscriptions.values.any { it.status.value == RealtimeChannel.Status.SUBSCRIBED } }
        SharedStore.cloud.emitOrgEvent("org-1", "this-device", "task_updated")
        SharedStore.cloud.emitOrgEvent("org-1", "tablet-2", "squawk_updated")
        // The first event received must be the other device's, so an own event that got through
        // would fail this equality.
        assertEquals(HFCloudSyncService.OrgEvent("squawk_updated", "tablet-2"), withTimeout(10_000) { received.receive() })
        job.cancel()
    }

    @Test
    fun partsSearchOrdersPlanesWithManualFirstAndOrdersSelectedHit() = runBlocking {
        SharedStore.pullSnapshot("org-1")
        val hits = SharedStore.cloud.searchManual("oil filter").sortedWith(PlanesWithManualComparator(setOf("N208CD")))
        assertEquals(listOf("m-2", "m-1"), hits.map { it.id })
        val selected = mutableStateOf<HFCloudSyncService.ManualSearchHit?>(null)
        val order = OrderRequest("p-2", "N208CD", "Order OF-3340", "OF-3340 gasket", "urgent", 2)
        // With no hit selected, the submit is expected to fail with the default message of
        // Kotlin's requireNotNull or checkNotNull, stored as the shared error.
        submitPartRequest(SharedStore.cloud, "org-1", order, mutableStateOf(SharedStore.state.value), selected)
        assertEquals("Required value was null.", SharedStore.state.value.error)
        SelectHitAction(hits[0], selected).invoke()
        submitPartRequest(SharedStore.cloud, "org-1", order, mutableStateOf(SharedStore.state.value), selected)
        val request = StandIn.rows("part_requests").single { it.str("manual_hit_id") == "m-2" }
        assertEquals(listOf("2", "Dana Reyes"), listOf(request.str("quantity"), request.str("created_by_name")))
    }

    @Test
    fun accountChangesEmailAndAdminInvitesEmployee() = runBlocking {
        // Surrounding spaces are expected to be trimmed: the trimmed address goes to pending, the
        // field is cleared, and no error is set.
        val newEmail = mutableStateOf(" dana@new.test ")
        val pending = mutableStateOf("")
        val error = mutableStateOf<String?>(null)
        submitNewEmail(newEmail, pending, mutableStateOf(true), error, mutableStateOf(true))
        assertEquals(listOf("dana@new.test", "", null), listOf(pending.value, newEmail.value, error.value))
        SharedStore.cloud.inviteEmployee(HFCloudSyncService.InviteEmployeeRequest("lee@hangar.test", "Lee Park", "tech", "org-1"))
        assertTrue(StandIn.rows("profiles").any { it.str("display_name") == "Lee Park" && it.str("org_id") == "org-1" })
    }

    @Test
    fun issueReportIsSaved() = runBlocking {
        // The one issue_reports row must carry the signed-in seed user's id.
        assertEquals(IssueReporter.Result.Success, IssueReporter.submit("Badge", "Stays offline"))
        assertEquals("u-admin", StandIn.rows("issue_reports").single().str("user_id"))
    }
}
