/*
 * Picks what to show from AuthManager's state: a centered spinner while loading without a session,
 * the login screen when signed out, or the home hub once signed in. The open hub is held in local
 * state; choosing a tile in HomeHub sets it, and HubSheetHost stays shown until its dismiss
 * callback clears it.
 */
package com.tellato.app.ui.shell

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.tellato.app.auth.AuthManager
import com.tellato.app.ui.auth.LoginScreen
import com.tellato.app.ui.home.HomeDestination
import com.tellato.app.ui.home.HomeHub
import com.tellato.app.ui.hubs.HubSheetHost
import com.tellato.app.ui.theme.HFColors

/** Auth shell: login gate vs. the Home hub tile grid once signed in;
 *  tapping a tile opens that hub. */
@Composable
fun RootScreen() {
    // Each new state emission recomposes this screen.
    val state by AuthManager.state.collectAsState()
    // Null means no hub sheet is open.
    var openHub by remember { mutableStateOf<HomeDestination?>(null) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(HFColors.background),
        contentAlignment = Alignment.TopStart,
    ) {
        when {
            // Loading while already signed in falls through to the next branch, so a refresh keeps
            // the hub on screen.
            state.loading && !state.isSignedIn ->
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = HFColors.onSurface,
                )

            state.isSignedIn -> {
                HomeHub(onDestination = { openHub = it })
                // Composed after HomeHub in the same Box, so the sheet is drawn on top of the tile
                // grid.
                openHub?.let { HubSheetHost(it, onDismiss = { openHub = null }) }
            }

            else -> LoginScreen()
        }
    }
}
