/*
 * Submits the current subject and body through IssueReporter and writes the outcome back into
 * caller-held Compose state, clearing the sending flag on either result.
 */
package com.tellato.app.ui.hubs

import androidx.compose.runtime.MutableState
import com.tellato.app.data.IssueReporter
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.sendIssueReport(
    subject: MutableState<String>,
    body: MutableState<String>,
    sent: MutableState<Boolean>,
    sending: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    when (val r = IssueReporter.submit(subject.value, body.value)) {
        // Only success sets sent; an error leaves sent as it was and stores the message instead.
        IssueReporter.Result.Success -> { sent.value = true; sending.value = false }
        is IssueReporter.Result.Error -> { error.value = r.message; sending.value = false }
    }
}
