/*
 * Forwards an OrgEvent only when its sourceDevice differs from ownDevice; events with a null
 * sourceDevice always pass.
 */
package com.tellato.app.data.cloud

import kotlinx.coroutines.flow.FlowCollector

class OwnDeviceFilterCollector(
    private val downstream: FlowCollector<HFCloudSyncService.OrgEvent>,
    private val ownDevice: String
) : FlowCollector<HFCloudSyncService.OrgEvent> {
    override suspend fun emit(value: HFCloudSyncService.OrgEvent) {
        if (value.sourceDevice != ownDevice) {
            downstream.emit(value)
        }
    }
}
