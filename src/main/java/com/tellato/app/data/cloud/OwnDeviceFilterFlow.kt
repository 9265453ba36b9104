package com.tellato.app.data.cloud

class OwnDeviceFilterFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<com.tellato.app.data.cloud.HFCloudSyncService.OrgEvent>,
    private val ownDevice: String
) : kotlinx.coroutines.flow.Flow<com.tellato.app.data.cloud.HFCloudSyncService.OrgEvent> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<com.tellato.app.data.cloud.HFCloudSyncService.OrgEvent>) {
        upstream.collect(com.tellato.app.data.cloud.OwnDeviceFilterCollector<com.tellato.app.data.cloud.HFCloudSyncService.OrgEvent>(collector, ownDevice))
    }
}
