package com.tellato.app.data.cloud

class OwnDeviceFilterCollector<T>(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<T>,
    private val ownDevice: String
) : kotlinx.coroutines.flow.FlowCollector<T> {
    override suspend fun emit(value: T) {
    if (((value as HFCloudSyncService.OrgEvent).sourceDevice != ownDevice)) {
        downstream.emit(value)
    }
    }
}
