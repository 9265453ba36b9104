/*
 * Suspending hook, shaped like a flow's onStart action, that subscribes the realtime channel; it
 * ignores the collector it is given.
 */
package com.tellato.app.data.cloud

import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.RealtimeChannel
import kotlinx.coroutines.flow.FlowCollector

class OrgEventSubscriber(
    private val channel: RealtimeChannel
) : suspend (FlowCollector<PostgresAction.Insert>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<PostgresAction.Insert>) {
        // Waits until the channel is actually subscribed
        channel.subscribe(true)
    }
}
