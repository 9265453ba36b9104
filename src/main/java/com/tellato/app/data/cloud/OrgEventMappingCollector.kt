/*
 * Maps each realtime Postgres insert to an OrgEvent and forwards it, so that OrgEventMappingFlow
 * can adapt an insert stream.
 */
package com.tellato.app.data.cloud

import io.github.jan.supabase.realtime.PostgresAction
import kotlinx.coroutines.flow.FlowCollector

class OrgEventMappingCollector(
    private val downstream: FlowCollector<HFCloudSyncService.OrgEvent>
) : FlowCollector<PostgresAction.Insert> {
    override suspend fun emit(value: PostgresAction.Insert) {
        // Record values are JSON elements whose toString keeps the surrounding quotes, so
        // "\"sync\"" becomes sync. A missing event_type becomes an empty string, while a missing
        // source_device stays null.
        val eventType = value.record["event_type"]?.toString()?.trim('"').orEmpty()
        val sourceDevice = value.record["source_device"]?.toString()?.trim('"')
        downstream.emit(
            HFCloudSyncService.OrgEvent(
                eventType,
                sourceDevice
            )
        )
    }
}
