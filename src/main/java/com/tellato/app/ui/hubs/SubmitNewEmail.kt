package com.tellato.app.ui.hubs

import com.tellato.app.auth.AuthManager

/**
 * Runs the email change and writes the outcome back into the form's state holders.
 */
internal suspend fun submitNewEmail(
    newEmail: androidx.compose.runtime.MutableState<String>,
    pendingEmail: androidx.compose.runtime.MutableState<String>,
    expanded: androidx.compose.runtime.MutableState<Boolean>,
    error: androidx.compose.runtime.MutableState<String?>,
    saving: androidx.compose.runtime.MutableState<Boolean>,
) {
    when (val r = AuthManager.updateEmail(newEmail.value)) {
        AuthManager.UpdateResult.Success -> {
            // Must run before newEmail is cleared below; the pending address keeps the trimmed
            // text.
            pendingEmail.value = newEmail.value.trim()
            expanded.value = false
            newEmail.value = ""
        }
        is AuthManager.UpdateResult.Error -> error.value = r.message
    }
    // Reset after either result so saving never stays set.
    saving.value = false
}
