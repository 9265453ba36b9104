/*
 * Lets a user change email or password and sign out; an admin can also invite an employee. The
 * email and password forms open on demand and share one error and one saving flag, so saving
 * either one disables both save buttons. The updates themselves are passed to submitNewEmail and
 * submitNewPassword along with the state holders they change. The invite form calls the
 * invite-employee function and then refreshes the store.
 */
package com.tellato.app.ui.hubs

import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.text.input.PasswordVisualTransformation
import com.tellato.app.auth.AuthManager
import com.tellato.app.data.SharedStore
import com.tellato.app.data.cloud.HFCloudSyncService
import com.tellato.app.ui.theme.HFColors
import kotlinx.coroutines.launch

/** Email and password changes, sign out, and for an admin the invite-employee form. */
@Composable
internal fun AccountHub(orgId: String) {
    val shop by SharedStore.state.collectAsState()
    val scope = rememberCoroutineScope()
    // These are kept as MutableState objects, not delegated properties, so the holders themselves
    // can be passed to the submit helpers.
    val newEmail = remember { mutableStateOf("") }
    val pendingEmail = remember { mutableStateOf("") }
    val emailExpanded = remember { mutableStateOf(false) }
    val newPassword = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val passwordChanged = remember { mutableStateOf(false) }
    val passwordExpanded = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val saving = remember { mutableStateOf(false) }

    error.value?.let { Text(it, color = HFColors.statusRed) }
    // Shown only while pendingEmail holds text.
    if (pendingEmail.value.isNotEmpty()) Text("Pending email: ${pendingEmail.value}", color = HFColors.statusOrange)
    if (emailExpanded.value) {
        OutlinedTextField(newEmail.value, { newEmail.value = it }, label = { Text("New email") })
        // saving is set and error cleared before the launch, so the button is already disabled
        // while the request runs.
        Button(enabled = !saving.value, onClick = {
            saving.value = true
            error.value = null
            scope.launch { submitNewEmail(newEmail, pendingEmail, emailExpanded, error, saving) }
        }) { Text("Save email") }
    } else Button(onClick = { emailExpanded.value = true }) { Text("Change email") }

    if (passwordChanged.value) Text("Password changed", color = HFColors.statusGreen)
    if (passwordExpanded.value) {
        OutlinedTextField(
            newPassword.value, { newPassword.value = it }, label = { Text("New password") },
            visualTransformation = PasswordVisualTransformation(),
        )
        OutlinedTextField(
            confirmPassword.value, { confirmPassword.value = it }, label = { Text("Confirm password") },
            visualTransformation = PasswordVisualTransformation(),
        )
        Button(enabled = !saving.value, onClick = {
            if (newPassword.value != confirmPassword.value) {
                error.value = "The passwords do not match."
            } else {
                saving.value = true
                error.value = null
                scope.launch { submitNewPassword(newPassword, passwordChanged, passwordExpanded, confirmPassword, error, saving) }
            }
        }) { Text("Save password") }
    } else Button(onClick = { passwordExpanded.value = true }) { Text("Change password") }

    // AuthManager.signOut swallows any failure, so this button never shows an error.
    Button(onClick = { scope.launch { AuthManager.signOut() } }) { Text("Sign out") }
    // The role comes from the store's current profile, so the form appears only once a profile
    // with role admin has loaded.
    if (shop.currentUser?.role == "admin") InviteEmployeeForm(orgId)
}

@Composable
private fun InviteEmployeeForm(orgId: String) {
    val scope = rememberCoroutineScope()
    var email by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    // Starts as tech, the same default HFUserProfile uses for role.
    var role by remember { mutableStateOf("tech") }
    var result by remember { mutableStateOf<String?>(null) }

    HorizontalDivider(color = HFColors.outlineSubtle)
    Text("Invite an employee", color = HFColors.onSurface)
    OutlinedTextField(email, { email = it }, label = { Text("Email") })
    OutlinedTextField(name, { name = it }, label = { Text("Name") })
    ChoiceRow(role, listOf("tech", "admin")) { role = it }
    result?.let { Text(it, color = HFColors.onSurface) }
    Button(onClick = {
        scope.launch {
            // On success the result reads Invited followed by the email as typed, untrimmed. On
            // failure it is the exception's message, and a null message shows nothing.
            result = runCatching {
                SharedStore.cloud.inviteEmployee(HFCloudSyncService.InviteEmployeeRequest(email.trim(), name.trim(), role, orgId))
                // Reached only if the invite call returned without throwing.
                SharedStore.refresh()
                "Invited $email"
            }.getOrElse { it.message }
        }
    }) { Text("Send invite") }
}
