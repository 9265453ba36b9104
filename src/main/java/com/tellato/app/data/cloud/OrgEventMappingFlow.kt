package com.tellato.app.data.cloud

class OrgEventMappingFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<io.github.jan.supabase.realtime.PostgresAction.Insert>
) : kotlinx.coroutines.flow.Flow<com.tellato.app.data.cloud.HFCloudSyncService.OrgEvent> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<com.tellato.app.data.cloud.HFCloudSyncService.OrgEvent>) {
        upstream.collect(com.tellato.app.data.cloud.OrgEventMappingCollector<io.github.jan.supabase.realtime.PostgresAction.Insert>(collector))
    }
}
