/*
 * Lets the signed-in user browse the shared work logs and update each one. A remembered section
 * switches between a menu, all logs grouped by tail number, and the logs assigned to the current
 * user; Back returns to the menu. Each WorkLogRow applies status and assignee picks to
 * SharedStore's state first, then launches the matching server update with the log as it was.
 * Progress goes straight to SharedStore.saveWorkLogProgress.
 */
package com.tellato.app.ui.hubs

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import com.tellato.app.data.*
import com.tellato.app.data.model.HFWorkLog
import com.tellato.app.ui.theme.HFColors
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** WorkLogsSection's views: a menu, the logs by plane, and the logs assigned to the signed-in user. */
@Composable
internal fun WorkLogsHub(orgId: String) {
    val shop by SharedStore.state.collectAsState()
    // This is plain remembered state, so the hub starts at Menu each time it enters composition.
    var section by remember { mutableStateOf(WorkLogsSection.Menu) }
    when (section) {
        WorkLogsSection.Menu -> {
            Button(onClick = { section = WorkLogsSection.PlaneLogs }) { Text("Logs by plane") }
            Button(onClick = { section = WorkLogsSection.Assigned }) { Text("Assigned to me") }
        }
        WorkLogsSection.PlaneLogs -> {
            TextButton(onClick = { section = WorkLogsSection.Menu }) { Text("Back") }
            shop.workLogs.groupBy { it.planeTailNumber }.forEach { (tail, logs) ->
                Text(tail, color = HFColors.statusBlue)
                logs.forEach { WorkLogRow(orgId, it) }
            }
        }
        WorkLogsSection.Assigned -> {
            TextButton(onClick = { section = WorkLogsSection.Menu }) { Text("Back") }
            shop.workLogs.filter { it.assignedUserId == shop.currentUser?.id }.forEach { WorkLogRow(orgId, it) }
        }
    }
}

/** A log with its status, its assignee and the progress form. */
@Composable
private fun WorkLogRow(orgId: String, log: HFWorkLog) {
    val shop by SharedStore.state.collectAsState()
    val scope = rememberCoroutineScope()
    // Keyed on log.id, so a row slot that comes to show a different log starts with empty fields
    // instead of the earlier log's typing.
    var minutes by remember(log.id) { mutableStateOf("") }
    var notes by remember(log.id) { mutableStateOf("") }
    var signOff by remember(log.id) { mutableStateOf(false) }

    HorizontalDivider(color = HFColors.outlineSubtle)
    Text("${log.title} · ${log.assignedUserName ?: "Unassigned"}", color = HFColors.onSurface)
    ChoiceRow(log.status, listOf("open", "in_progress", "done")) { status ->
        SharedStore._state.update { s -> s.copy(workLogs = s.workLogs.map { if (it.id == log.id) it.copy(status = status) else it }) }
        scope.launch { workLogStatusUpdate(log.id, status, orgId, log.status) }
    }
    // The choices are display names, so the pick is mapped back by name. If two users share a
    // name, first takes the earlier one.
    ChoiceRow(log.assignedUserName.orEmpty(), shop.users.map { it.displayName }) { name ->
        val user = shop.users.first { it.displayName == name }
        SharedStore._state.update { s ->
            s.copy(workLogs = s.workLogs.map {
                if (it.id == log.id) it.copy(assignedUserId = user.id, assignedUserName = user.displayName) else it
            })
        }
        // log is the row's value from before the local update, so the server call also gets the
        // previous assignee.
        scope.launch { workLogAssigneeUpdate(log.id, user.id, user.displayName, orgId, log) }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(minutes, { minutes = it }, label = { Text("Minutes") })
        Checkbox(signOff, { signOff = it })
        Text("Sign off", color = HFColors.onSurface)
    }
    OutlinedTextField(notes, { notes = it }, label = { Text("Notes") })
    Button(onClick = {
        SharedStore.saveWorkLogProgress(orgId, shop.currentUser, log, minutes.toIntOrNull() ?: 0, notes, signOff)
        minutes = ""
        notes = ""
        signOff = false
    }) { Text("Save progress") }
}
