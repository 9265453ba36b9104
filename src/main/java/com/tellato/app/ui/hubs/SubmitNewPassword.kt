package com.tellato.app.ui.hubs

import com.tellato.app.auth.AuthManager

internal suspend fun submitNewPassword(
    newPassword: androidx.compose.runtime.MutableState<String>,
    success: androidx.compose.runtime.MutableState<Boolean>,
    expanded: androidx.compose.runtime.MutableState<Boolean>,
    confirmPassword: androidx.compose.runtime.MutableState<String>,
    error: androidx.compose.runtime.MutableState<String?>,
    saving: androidx.compose.runtime.MutableState<Boolean>,
) {
    // Only newPassword is sent; confirmPassword is not compared here.
    when (val r = AuthManager.updatePassword(newPassword.value)) {
        AuthManager.UpdateResult.Success -> {
            success.value = true
            expanded.value = false
            newPassword.value = ""
            // On success both password fields are emptied so no typed password stays in state.
            confirmPassword.value = ""
        }
        is AuthManager.UpdateResult.Error -> error.value = r.message
    }
    // Reset after either result; an earlier error is not cleared on success.
    saving.value = false
}
