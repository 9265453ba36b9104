/*
 * Keeps email, password, error and a busy flag in remembered state. Pressing sign in first checks
 * for blank fields and shows a fixed message if either is empty. Otherwise it calls
 * AuthManager.signIn in a coroutine and shows the error message of a failed attempt.
 */
package com.tellato.app.ui.auth

import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.tellato.app.auth.AuthManager
import com.tellato.app.ui.theme.HFColors
import kotlinx.coroutines.launch

/** Email and password sign-in; an empty field or a refused sign-in shows the error. */
@Composable
fun LoginScreen() {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Sign in", style = MaterialTheme.typography.headlineSmall, color = HFColors.onSurface)
        OutlinedTextField(email, { email = it }, label = { Text("Email") }, singleLine = true)
        OutlinedTextField(
            password, { password = it }, label = { Text("Password") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
        )
        error?.let { Text(it, color = HFColors.statusRed) }
        // Disabled while busy, so one sign-in runs at a time.
        Button(enabled = !busy, onClick = {
            if (email.isBlank() || password.isBlank()) {
                error = "Enter your email and password."
            } else {
                busy = true
                scope.launch {
                    // A Success casts to null, which clears any earlier error.
                    error = (AuthManager.signIn(email, password) as? AuthManager.UpdateResult.Error)?.message
                    busy = false
                }
            }
        }) { Text("Sign in") }
    }
}
