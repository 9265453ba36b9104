package com.tellato.app.data.cloud

import io.github.jan.supabase.realtime.PostgresAction
import kotlinx.coroutines.flow.FlowCollector

class OrgEventSubscriber(
    private val channel: io.github.jan.supabase.realtime.RealtimeChannel
) : suspend (kotlinx.coroutines.flow.FlowCollector<io.github.jan.supabase.realtime.PostgresAction.Insert>) -> kotlin.Unit {
    override suspend fun invoke(collector: FlowCollector<PostgresAction.Insert>) {
        // Waits until the channel is actually subscribed
        channel.subscribe(true)
    }
}
