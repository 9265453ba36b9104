package com.tellato.app.data.cloud

import io.github.jan.supabase.realtime.PostgresAction

public class OrgEventMappingCollector<T>(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<com.tellato.app.data.cloud.HFCloudSyncService.OrgEvent>
) : kotlinx.coroutines.flow.FlowCollector<T> {
    override suspend fun emit(value: T) {
        val action = value as PostgresAction.Insert
        val eventType = (action.record["event_type"])?.toString()?.trim(*charArrayOf('"')).orEmpty()
        val sourceDevice = (action.record["source_device"])?.toString()?.trim(*charArrayOf('"'))
        downstream.emit(

            HFCloudSyncService.OrgEvent(
                eventType,
                sourceDevice
            )
        )
    }
}
