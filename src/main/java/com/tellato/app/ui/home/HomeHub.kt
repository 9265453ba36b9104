package com.tellato.app.ui.home

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tellato.app.auth.AuthManager
import com.tellato.app.data.SharedStore
import com.tellato.app.data.bootstrapSharedStore
import com.tellato.app.ui.theme.HFColors
import kotlinx.coroutines.flow.update

/** The signed-in home: the sync badge and a tile per hub. Loads the org's data and starts live sync. */
@Composable
fun HomeHub(onDestination: (HomeDestination) -> Unit) {
    val auth by AuthManager.state.collectAsState()
    val shop by SharedStore.state.collectAsState()
    var loaded by remember { mutableStateOf(false) }

    LaunchedEffect(auth.orgId) {
        val orgId = auth.orgId ?: return@LaunchedEffect
        try {
            bootstrapSharedStore(orgId)
        } catch (t: Throwable) {
            SharedStore._state.update { it.copy(error = t.message ?: "Failed to load the shop's data.") }
        }
        loaded = true
        SharedStore.startRealtime(orgId)
    }

    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(shop.currentUser?.displayName ?: "Home", style = MaterialTheme.typography.titleLarge, color = HFColors.onSurface)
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
