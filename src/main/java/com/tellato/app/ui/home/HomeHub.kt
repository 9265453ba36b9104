/*
 * Shows the home screen for a signed-in user and starts loading the org's data. An effect keyed on
 * the org id does four things in order: it runs bootstrapSharedStore, stores any failure as the
 * store's error, marks the screen loaded and starts realtime. A change of org id cancels the
 * effect and runs it again.
 */
package com.tellato.app.ui.home

import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.grid.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.unit.dp
import com.tellato.app.auth.AuthManager
import com.tellato.app.data.*
import com.tellato.app.ui.theme.HFColors
import kotlinx.coroutines.flow.update

/** The signed-in home: the sync badge and a tile per hub. Loads the org's data and starts live sync. */
@Composable
fun HomeHub(onDestination: (HomeDestination) -> Unit) {
    val auth by AuthManager.state.collectAsState()
    val shop by SharedStore.state.collectAsState()
    var loaded by remember { mutableStateOf(false) }

    LaunchedEffect(auth.orgId) {
        // With no org id the effect does nothing, and the badge stays on checking.
        val orgId = auth.orgId ?: return@LaunchedEffect
        try {
            bootstrapSharedStore(orgId)
        } catch (t: Throwable) {
            SharedStore._state.update { it.copy(error = t.message ?: "Failed to load the shop's data.") }
        }
        // loaded turns true even after a failure, so the badge then reads error rather than
        // checking.
        loaded = true
        // Realtime starts after the first load, whether or not that load succeeded.
        SharedStore.startRealtime(orgId)
    }

    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(shop.currentUser?.displayName ?: "Home", style = MaterialTheme.typography.titleLarge, color = HFColors.onSurface)
        // Checking until the first load ends, then error if the store holds one, else synced.
        IOSSyncBadge(
            when {
                !loaded -> "checking"
                shop.error != null -> "error"
                else -> "synced"
            }
        )
        shop.error?.let { Text(it, color = HFColors.statusRed) }
        LazyVerticalGrid(GridCells.Adaptive(160.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            items(HomeDestination.entries) { destination ->
                Box(
                    Modifier.height(88.dp).border(1.dp, HFColors.outlineSubtle).clickable { onDestination(destination) },
                    contentAlignment = Alignment.Center,
                ) { Text(destination.label, color = HFColors.onSurface) }
            }
        }
    }
}
