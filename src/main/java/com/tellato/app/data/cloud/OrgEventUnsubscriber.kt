package com.tellato.app.data.cloud

import io.github.jan.supabase.realtime.PostgresAction
import kotlinx.coroutines.flow.FlowCollector

class OrgEventUnsubscriber(
    private val channel: io.github.jan.supabase.realtime.RealtimeChannel
) : suspend (kotlinx.coroutines.flow.FlowCollector<io.github.jan.supabase.realtime.PostgresAction.Insert>, kotlin.Throwable?) -> kotlin.Unit {
    override suspend fun invoke(collector: FlowCollector<PostgresAction.Insert>, cause: Throwable?) {
        runCatching {
        channel.unsubscribe()
    }
    }
}
