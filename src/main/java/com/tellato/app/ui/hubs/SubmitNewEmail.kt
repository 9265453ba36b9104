/*
 * Sends the typed email to AuthManager; on success it records the trimmed address as pending,
 * collapses the editor and clears the input, and on error it stores the message.
 */
package com.tellato.app.ui.hubs

import androidx.compose.runtime.MutableState
import com.tellato.app.auth.AuthManager

internal suspend fun submitNewEmail(
    newEmail: MutableState<String>,
    pendingEmail: MutableState<String>,
    expanded: MutableState<Boolean>,
    error: MutableState<String?>,
    saving: MutableState<Boolean>,
) {
    when (val r = AuthManager.updateEmail(newEmail.value)) {
        AuthManager.UpdateResult.Success -> {
            // This reads the field before it is cleared below, so the pending value keeps the
            // address.
            pendingEmail.value = newEmail.value.trim()
            expanded.value = false
            newEmail.value = ""
        }
        is AuthManager.UpdateResult.Error -> error.value = r.message
    }
    // This runs after both branches, so saving is reset whatever the result.
    saving.value = false
}
