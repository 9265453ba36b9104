package com.tellato.app.ui.hubs

import com.tellato.app.data.IssueReporter
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.sendIssueReport(
    subject: androidx.compose.runtime.MutableState<String>,
    body: androidx.compose.runtime.MutableState<String>,
    sent: androidx.compose.runtime.MutableState<Boolean>,
    sending: androidx.compose.runtime.MutableState<Boolean>,
    error: androidx.compose.runtime.MutableState<String?>,
) {
    // Subject and body are sent as typed; neither field is cleared afterwards.
    when (val r = IssueReporter.submit(subject.value, body.value)) {
        // Each branch resets sending itself, so any new branch must do the same.
        IssueReporter.Result.Success -> { sent.value = true; sending.value = false }
        is IssueReporter.Result.Error -> { error.value = r.message; sending.value = false }
    }
}
