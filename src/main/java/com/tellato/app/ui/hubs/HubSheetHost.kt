package com.tellato.app.ui.hubs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
                Text(if (option == current) "[$option]" else option, color = if (option == current) HFColors.statusBlue else HFColors.onSurface)
            }
        }
    }
}
