/*
 * Composes the signed-in screen: a top bar with org name, role and sign-out, a tab bar, and a
 * content area that crossfades between panels for the selected tab. The selected tab lives in
 * saveable state, persisted by its name through HFTabSaver. The tab bar writes that state and
 * AnimatedContent reads it, so selection and content stay in step. Sign-out is not handled here;
 * the callback is only forwarded to the top bar.
 */
package com.tellato.app.ui.shell

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.tellato.app.ui.theme.HFColors

/**
 * Top-level signed-in scaffold. Renders the HF top bar + tab bar above a content area;
 * picking the active tab swaps content with a crossfade.
 *
 * [onSignOut] is handed to the top bar so its sign-out action reaches the caller.
 */
@Composable
fun SignedInShell(
    orgName: String,
    role: String,
    onSignOut: () -> Unit,
) {
    // The first composition starts on Planes, and a restored name with no matching tab also falls
    // back to Planes.
    var selectedTab by rememberSaveable(stateSaver = HFTabSaver) { mutableStateOf(HFTab.Planes) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(HFColors.background),
    ) {
        HFTopBar(
            orgName = orgName,
            role = role,
            onSignOut = onSignOut,
        )
        HorizontalDivider(color = HFColors.outlineSubtle)
        // Assigning selectedTab here recomposes the shell and starts the crossfade in the content
        // area below.
        HFTabBar(selected = selectedTab, onSelect = { selectedTab = it })
        HorizontalDivider(color = HFColors.outlineSubtle)
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Keyed on selectedTab, so each change fades the new panel in while the old one fades
            // out, and both are briefly composed together.
            AnimatedContent(
                targetState = selectedTab,
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "tab-content",
            ) { tab ->
                when (tab) {
                    // Every branch currently renders static placeholder text with a title and a
                    // body.
                    HFTab.Planes -> Placeholder(
                        title = "Planes (live screen coming next)",
                        body = "Three post-auth permission states route here: Planes, Quick Books, History. This interim shell exists to prove the sign-in -> shell transition.",
                    )
                    HFTab.QBs -> Placeholder(
                        title = "Quick Books (live screen coming next)",
                        body = "List-only for crew + operator. Operator also sees the sync / revoke controls.",
                    )
                    // The Hours tab is shown to the user with the title History.
                    HFTab.Hours -> Placeholder(
                        title = "History (live screen coming next)",
                        body = "Labor entries + actuals. Crew sees their own; operator sees everyone's.",
                    )
                }
            }
        }
    }
}

/**
 * Saves the selected tab by its name; a name that no longer matches a tab restores as Planes.
 */
private val HFTabSaver: Saver<HFTab, String> =
    Saver(
        save = { it.name },
        restore = { runCatching { HFTab.valueOf(it) }.getOrDefault(HFTab.Planes) },
    )
