/*
 * Runs a shift kept in the file-level activeShift, which outlives this composable and ends only on
 * clock out. Clock in creates the shift, the lunch buttons adjust it, and clock out clears it and
 * saves it through SharedStore.clockOutSave. A ticking now value makes the worked minutes
 * recompute every second.
 */
package com.tellato.app.ui.hubs

import androidx.compose.material3.*
import androidx.compose.runtime.*
import com.tellato.app.data.*
import com.tellato.app.ui.theme.HFColors
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.*

/** The running shift, kept while the app runs so that closing the sheet does not end it. */
private var activeShift by mutableStateOf<ActiveShift?>(null)

/** Clock in, lunch start and end, the live worked minutes, and clock out, which saves a time entry. */
@Composable
internal fun TimeClockHub(orgId: String) {
    val shop by SharedStore.state.collectAsState()
    val scope = rememberCoroutineScope()
    var now by remember { mutableStateOf(Instant.now()) }
    // The loop ends when the composable leaves, because LaunchedEffect cancels it and the
    // cancellation lands in delay.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1_000)
            now = Instant.now()
        }
    }
    val shift = activeShift
    if (shift == null) {
        // With no signed-in user, nothing is drawn.
        val me = shop.currentUser ?: return
        Button(onClick = { activeShift = ActiveShift(me.id, me.displayName, Instant.now()) }) { Text("Clock in") }
        return
    }
    Text("Worked: ${shift.liveWorkedMinutes(now)} min", color = HFColors.onSurface)
    val lunchStartedAt = shift.lunchStartedAt
    if (lunchStartedAt == null) {
        Button(onClick = { activeShift = shift.copy(lunchStartedAt = Instant.now()) }) { Text("Start lunch") }
    } else {
        Text("On lunch since $lunchStartedAt", color = HFColors.statusOrange)
        // MINUTES.between truncates, so a lunch of 14 min 59 s accrues 14.
        Button(onClick = {
            val lunch = ChronoUnit.MINUTES.between(lunchStartedAt, Instant.now()).toInt()
            activeShift = shift.copy(lunchStartedAt = null, lunchMinutesAccrued = shift.lunchMinutesAccrued + lunch)
        }) { Text("End lunch") }
    }
    // A lunch still running is counted up to end, so 30 accrued minutes plus a lunch begun 20
    // minutes earlier sends 50. The captured shift is saved after activeShift is cleared, so the
    // screen is back at Clock in while the save runs.
    Button(onClick = {
        val end = Instant.now()
        val runningLunch = lunchStartedAt?.let { ChronoUnit.MINUTES.between(it, end).toInt() } ?: 0
        activeShift = null
        scope.launch { SharedStore.clockOutSave(shift.lunchMinutesAccrued + runningLunch, orgId, shift, end, shift.liveWorkedMinutes(end)) }
    }) { Text("Clock out") }
}
