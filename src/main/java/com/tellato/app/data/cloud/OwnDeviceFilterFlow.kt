/*
 * Flow adapter that removes events raised by this device: each collect runs the upstream through a
 * new OwnDeviceFilterCollector.
 */
package com.tellato.app.data.cloud

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OwnDeviceFilterFlow(
    private val upstream: Flow<HFCloudSyncService.OrgEvent>,
    private val ownDevice: String
) : Flow<HFCloudSyncService.OrgEvent> {
    override suspend fun collect(collector: FlowCollector<HFCloudSyncService.OrgEvent>) {
        upstream.collect(OwnDeviceFilterCollector(collector, ownDevice))
    }
}
