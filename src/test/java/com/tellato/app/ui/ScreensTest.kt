package com.tellato.app.ui

import androidx.compose.ui.test.*
import com.tellato.app.StandIn
import com.tellato.app.ui.home.IOSSyncBadge
import com.tellato.app.ui.shell.*
import org.junit.Assert.assertTrue
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class ScreensTest {
    /**
     * waitUntil fails the test if no node shows the text within 15 s.
     */
    private fun ComposeUiTest.waitForText(text: String) =
        waitUntil(timeoutMillis = 15_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun signInGateThenHubTilesOpenAndCloseSheets() = runComposeUiTest {
        // Touching StandIn.server runs StandIn's init, which starts the server and sets the URL
        // and key properties before RootScreen is composed.
        StandIn.server
        setContent { RootScreen() }
        waitForText("Sign in")
        // Two nodes carry "Sign in", and the second one is clicked. With both fields empty, the
        // prompt below must appear.
        onAllNodesWithText("Sign in")[1].performClick()
        onNodeWithText("Enter your email and password.").assertExists()
        onNodeWithText("Email").performTextInput("admin@hangar.test")
        onNodeWithText("Password").performTextInput("wrong-password")
        onAllNodesWithText("Sign in")[1].performClick()
        waitForText("Invalid login credentials")
        onNodeWithText("Password").performTextClearance()
        onNodeWithText("Password").performTextInput("hangar123")
        onAllNodesWithText("Sign in")[1].performClick()
        waitForText("Dana Reyes")
        // The hub tile is used only after the first sync reports Synced.
        waitForText("Synced")
        onNodeWithText("Work logs").performClick()
        onNodeWithText("Logs by plane").assertExists()
        onNodeWithText("Close").performClick()
        onNodeWithText("Logs by plane").assertDoesNotExist()
    }

    @Test
    fun signedInShellSwitchesTabsAndHandsOnSignOut() = runComposeUiTest {
        var signedOut = false
        // This test needs no server, because the shell gets a fixed org name and role.
        setContent { SignedInShell("Northfield Hangar", "admin", onSignOut = { signedOut = true }) }
        onNodeWithText("Planes (live screen coming next)").assertExists()
        onNodeWithText("QBs").performClick()
        waitForText("Quick Books (live screen coming next)")
        onNodeWithText("Sign out").performClick()
        assertTrue(signedOut)
    }

    @Test
    fun syncBadgeMapsStatusTextToLabel() = runComposeUiTest {
        setContent {
            IOSSyncBadge("Checking cloud")
            IOSSyncBadge("local error")
            IOSSyncBadge("Upload FAILED")
        }
        // Matching is expected to ignore case and look at words inside the text: "local error"
        // gives Local and "Upload FAILED" gives Offline.
        listOf("Syncing", "Local", "Offline").forEach { onNodeWithText(it).assertExists() }
    }
}
