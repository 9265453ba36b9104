/*
 * Shows one hub as a full-screen scrolling column over the home grid, with a title row, a close
 * button and the store's error. The org id comes from AuthManager. With no org id the sheet draws
 * nothing; otherwise each hub gets the id it scopes its reads and writes to. ChoiceRow is the
 * shared picker the hubs use for status, urgency, role and plane choices.
 */
package com.tellato.app.ui.hubs

import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.unit.dp
import com.tellato.app.auth.AuthManager
import com.tellato.app.data.SharedStore
import com.tellato.app.ui.home.HomeDestination
import com.tellato.app.ui.theme.HFColors

/** The destination's hub over the home grid, with the store's error and a way to close it. */
@Composable
fun HubSheetHost(destination: HomeDestination, onDismiss: () -> Unit) {
    val orgId = AuthManager.state.collectAsState().value.orgId ?: return
    val shop by SharedStore.state.collectAsState()

    Column(
        Modifier.fillMaxSize().background(HFColors.background).padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(destination.label, Modifier.weight(1f), style = MaterialTheme.typography.titleLarge, color = HFColors.onSurface)
            TextButton(onClick = onDismiss) { Text("Close") }
        }
        shop.error?.let { Text(it, color = HFColors.statusRed) }
        // A when over every HomeDestination entry, so adding an entry needs a branch here.
        when (destination) {
            HomeDestination.Squawks -> SquawksHub(orgId)
            HomeDestination.Tasks -> TasksHub(orgId)
            HomeDestination.WorkLogs -> WorkLogsHub(orgId)
            HomeDestination.Parts -> PartsHub(orgId)
            HomeDestination.TimeClock -> TimeClockHub(orgId)
            HomeDestination.Account -> AccountHub(orgId)
            HomeDestination.Support -> SupportHub()
        }
    }
}

/** A row of choices with the current one marked; picking another calls [onPick]. */
@Composable
internal fun ChoiceRow(current: String, options: List<String>, onPick: (String) -> Unit) {
    Row {
        options.forEach { option ->
            TextButton(onClick = { if (option != current) onPick(option) }) {
                // Example: with current "ordered", the row reads requested, [ordered], received,
                // with ordered in blue.
                Text(if (option == current) "[$option]" else option, color = if (option == current) HFColors.statusBlue else HFColors.onSurface)
            }
        }
    }
}
