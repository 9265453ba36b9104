/*
 * Wraps the cloud call that files an issue report, so any thrown error comes back as Result.Error
 * with its message or a fixed fallback.
 */
package com.tellato.app.data

/** Sends a support report from the signed-in user through the cloud service. */
object IssueReporter {
    sealed class Result {
        object Success : Result()
        data class Error(val message: String) : Result()
    }

    suspend fun submit(subject: String, body: String): Result = try {
        SharedStore.cloud.submitIssueReport(subject, body)
        Result.Success
    } catch (t: Throwable) {
        Result.Error(t.message ?: "Failed to send the report.")
    }
}
