/*
 * Builds the signed-in shell's chrome: a top bar with the org name, role and sign-out button, a
 * tab bar built from HFTab, and a placeholder body. None of these parts hold state. The caller
 * keeps the selected tab and reacts to onSelect and onSignOut, as ScreensTest checks through
 * SignedInShell.
 */
package com.tellato.app.ui.shell

import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.*
import androidx.compose.ui.unit.dp
import com.tellato.app.ui.theme.HFColors

/** The signed-in shell's tabs. */
enum class HFTab { Planes, QBs, Hours }

/** The org's name and the user's role, with the sign-out action. */
@Composable
fun HFTopBar(orgName: String, role: String, onSignOut: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the text column the rest of the row, which pushes the sign-out button
        // to the end.
        Column(Modifier.weight(1f)) {
            Text(orgName, style = MaterialTheme.typography.titleMedium, color = HFColors.onSurface)
            Text(role, color = HFColors.onSurface)
        }
        TextButton(onClick = onSignOut) { Text("Sign out") }
    }
}

/** One button a tab; the selected one is marked. */
@Composable
fun HFTabBar(selected: HFTab, onSelect: (HFTab) -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
        // The buttons follow the enum's declaration order and are labelled with the constant's
        // name, so renaming a constant changes its label.
        HFTab.entries.forEach { tab ->
            TextButton(onClick = { onSelect(tab) }) {
                // Only the colour marks the selected tab. It stays clickable, so onSelect can
                // receive the current tab again.
                Text(tab.name, color = if (tab == selected) HFColors.statusBlue else HFColors.onSurface)
            }
        }
    }
}

/** A tab's stand-in content: a title and a line of text. */
@Composable
fun Placeholder(title: String, body: String) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium, color = HFColors.onSurface)
        Text(body, color = HFColors.onSurface)
    }
}
