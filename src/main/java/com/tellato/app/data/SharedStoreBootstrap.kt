/*
 * Pulls the org snapshot, then tries to clean up old events, ignoring any cleanup failure.
 */
package com.tellato.app.data

suspend fun bootstrapSharedStore(orgId: String) {
    SharedStore.pullSnapshot(orgId)
    runCatching { SharedStore.cleanupOldOrgEvents(orgId) }
}
