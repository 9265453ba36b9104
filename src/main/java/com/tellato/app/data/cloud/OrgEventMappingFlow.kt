/*
 * Cold flow adapter: each collect runs one upstream collection and passes every insert through a
 * new OrgEventMappingCollector.
 */
package com.tellato.app.data.cloud

import io.github.jan.supabase.realtime.PostgresAction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OrgEventMappingFlow(
    private val upstream: Flow<PostgresAction.Insert>
) : Flow<HFCloudSyncService.OrgEvent> {
    override suspend fun collect(collector: FlowCollector<HFCloudSyncService.OrgEvent>) {
        upstream.collect(OrgEventMappingCollector(collector))
    }
}
