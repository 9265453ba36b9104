/*
 * Shows an issue-report form and, on Send, launches sendIssueReport with the five state holders
 * themselves. Nothing here sets sent or clears sending, so ending the send is left to that call.
 * Each tap first clears the old error, and the button stays disabled while sending is true.
 */
package com.tellato.app.ui.hubs

import androidx.compose.material3.*
import androidx.compose.runtime.*
import com.tellato.app.ui.theme.HFColors
import kotlinx.coroutines.launch

/** An issue report's subject and body, sent to support, then the sent state or the error. */
@Composable
internal fun SupportHub() {
    val scope = rememberCoroutineScope()
    val subject = remember { mutableStateOf("") }
    val body = remember { mutableStateOf("") }
    val sent = remember { mutableStateOf(false) }
    val sending = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }

    // Once sent, only this line shows for as long as the remembered state lasts.
    if (sent.value) {
        Text("Report sent. Thank you.", color = HFColors.statusGreen)
        return
    }
    OutlinedTextField(subject.value, { subject.value = it }, label = { Text("Subject") })
    OutlinedTextField(body.value, { body.value = it }, label = { Text("What happened?") })
    error.value?.let { Text(it, color = HFColors.statusRed) }
    Button(enabled = !sending.value, onClick = {
        sending.value = true
        error.value = null
        scope.launch { sendIssueReport(subject, body, sent, sending, error) }
    }) { Text("Send report") }
}
