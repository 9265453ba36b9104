/*
 * Lists the org's squawks and lets a user change a status, turn a squawk into a task, or file a
 * new squawk. Both the status change and the conversion update the store first and then save in a
 * coroutine, passing the earlier status along. The new squawk form collects a plane, title, notes
 * and an optional part request. It passes its state holders to saveSquawk, along with callbacks
 * that set its error and saving state.
 */
package com.tellato.app.ui.hubs

import android.graphics.Bitmap
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import com.tellato.app.data.*
import com.tellato.app.data.model.*
import com.tellato.app.ui.theme.HFColors
import java.util.UUID
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The org's squawks with status change and convert to task, and the new squawk form. */
@Composable
internal fun SquawksHub(orgId: String) {
    val shop by SharedStore.state.collectAsState()
    val scope = rememberCoroutineScope()
    var showForm by remember { mutableStateOf(false) }

    if (showForm) SquawkForm(orgId, onDismiss = { showForm = false })
    else Button(onClick = { showForm = true }) { Text("New squawk") }
    shop.squawks.forEach { squawk ->
        HorizontalDivider(color = HFColors.outlineSubtle)
        // The photo count is the number of stored paths, and a squawk without paths shows 0.
        Text("${squawk.tailNumber} · ${squawk.title} (${squawk.photoPaths.size} photos)", color = HFColors.onSurface)
        if (squawk.notes.isNotBlank()) Text(squawk.notes, color = HFColors.onSurface)
        ChoiceRow(squawk.status, listOf("open", "in_progress", "resolved")) { status ->
            val previous = squawk.status
            SharedStore._state.update { s -> s.copy(squawks = s.squawks.map { if (it.id == squawk.id) it.copy(status = status) else it }) }
            scope.launch { squawkStatusUpdate(squawk.id, status, orgId, previous) }
        }
        // Hidden once the status is convertedToTask, which the store update below sets at once.
        if (squawk.status != "convertedToTask") TextButton(onClick = {
            val task = HFTask(
                id = UUID.randomUUID().toString(), orgId = orgId, planeId = squawk.planeId,
                planeTailNumber = squawk.tailNumber, title = squawk.title, notes = squawk.notes, squawkId = squawk.id,
            )
            SharedStore._state.update { s ->
                s.copy(
                    tasks = listOf(task) + s.tasks,
                    squawks = s.squawks.map { if (it.id == squawk.id) it.copy(status = "convertedToTask") else it },
                )
            }
            scope.launch { SharedStore.convertSquawkToTaskSave(task, squawk, orgId, squawk.status) }
        }) { Text("Convert to task") }
    }
}

/** Plane, title, notes, photos and an optional part request; the window has no camera, so no photos. */
@Composable
private fun SquawkForm(orgId: String, onDismiss: () -> Unit) {
    val shopState = SharedStore.state.collectAsState()
    val scope = rememberCoroutineScope()
    var plane by remember { mutableStateOf<HFPlane?>(null) }
    val title = remember { mutableStateOf("") }
    val notes = remember { mutableStateOf("") }
    val photos = remember { mutableStateListOf<Bitmap>() }
    val needsParts = remember { mutableStateOf(false) }
    val requestedPart = remember { mutableStateOf("") }
    val urgency = remember { mutableStateOf("normal") }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    Column {
        // Plane options come from the store. A pick looks the plane up by tail number, and if two
        // planes share a tail number the first one wins.
        ChoiceRow(plane?.tailNumber.orEmpty(), shopState.value.planes.map { it.tailNumber }) { tail ->
            plane = shopState.value.planes.first { it.tailNumber == tail }
        }
        OutlinedTextField(title.value, { title.value = it }, label = { Text("Title") })
        OutlinedTextField(notes.value, { notes.value = it }, label = { Text("Notes") })
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(needsParts.value, { needsParts.value = it })
            Text("Needs parts", color = HFColors.onSurface)
        }
        // The part and urgency fields appear only while Needs parts is checked.
        if (needsParts.value) {
            OutlinedTextField(requestedPart.value, { requestedPart.value = it }, label = { Text("Part") })
            ChoiceRow(urgency.value, listOf("normal", "urgent", "aog")) { urgency.value = it }
        }
        error?.let { Text(it, color = HFColors.statusRed) }
        Row {
            // Save stays disabled until a plane is picked, which is what lets plane!! hold. The
            // saving flag blocks a second press.
            Button(enabled = plane != null && !saving, onClick = {
                saving = true
                error = null
                scope.launch {
                    // Title, notes, photos and the part fields are passed as their state holders,
                    // not as values. The two lambdas let saveSquawk set this form's error and
                    // saving flag.
                    saveSquawk(
                        SharedStore.cloud, orgId, plane!!, title, notes, photos, shopState,
                        needsParts, requestedPart, urgency, onDismiss, { error = it }, { saving = it },
                    )
                }
            }) { Text("Save squawk") }
            TextButton(onClick = onDismiss) { Text("Cancel") }
        }
    }
}
