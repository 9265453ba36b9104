/*
 * Shows the shared tasks once per TaskSection: first those assigned to the current user, then all
 * tasks grouped by tail number. A status pick first rewrites that task in SharedStore's state, so
 * the row changes at once. It then launches taskStatusUpdate with the old status, which StoreTest
 * expects to be restored if the server refuses.
 */
package com.tellato.app.ui.hubs

import androidx.compose.material3.*
import androidx.compose.runtime.*
import com.tellato.app.data.*
import com.tellato.app.data.model.HFTask
import com.tellato.app.ui.theme.HFColors
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The tasks under TaskSection's headings: those assigned to the signed-in user, then all by plane. */
@Composable
internal fun TasksHub(orgId: String) {
    val shop by SharedStore.state.collectAsState()
    val scope = rememberCoroutineScope()
    // task still holds the old status here, because the state update only makes changed copies.
    val onStatus = { task: HFTask, status: String ->
        SharedStore._state.update { s -> s.copy(tasks = s.tasks.map { if (it.id == task.id) it.copy(status = status) else it }) }
        scope.launch { taskStatusUpdate(task.id, status, orgId, task.status) }
        Unit
    }
    TaskSection.entries.forEach { section ->
        Text(section.label, style = MaterialTheme.typography.titleMedium, color = HFColors.onSurface)
        when (section) {
            // With no signed-in user the id is null, so only tasks whose assignedUserId is also
            // null match.
            TaskSection.Assigned -> shop.tasks.filter { it.assignedUserId == shop.currentUser?.id }
                .forEach { TaskRow(it, onStatus) }
            TaskSection.Progress -> shop.tasks.groupBy { it.planeTailNumber }.forEach { (tail, tasks) ->
                Text(tail, color = HFColors.statusBlue)
                tasks.forEach { TaskRow(it, onStatus) }
            }
        }
    }
}

@Composable
private fun TaskRow(task: HFTask, onStatus: (HFTask, String) -> Unit) {
    Text(task.title, color = HFColors.onSurface)
    ChoiceRow(task.status, listOf("open", "in_progress", "done")) { onStatus(task, it) }
}
