/*
 * Sends the typed new password to AuthManager, then reflects the result in caller-held state:
 * success flags, a collapsed editor and cleared fields, or an error message.
 */
package com.tellato.app.ui.hubs

import androidx.compose.runtime.MutableState
import com.tellato.app.auth.AuthManager

internal suspend fun submitNewPassword(
    newPassword: MutableState<String>,
    success: MutableState<Boolean>,
    expanded: MutableState<Boolean>,
    confirmPassword: MutableState<String>,
    error: MutableState<String?>,
    saving: MutableState<Boolean>,
) {
    when (val r = AuthManager.updatePassword(newPassword.value)) {
        AuthManager.UpdateResult.Success -> {
            success.value = true
            expanded.value = false
            // Both password fields are cleared only on success, so a failed attempt keeps the
            // typed values.
            newPassword.value = ""
            confirmPassword.value = ""
        }
        is AuthManager.UpdateResult.Error -> error.value = r.message
    }
    // This runs after both branches, so saving is reset whatever the result.
    saving.value = false
}
