/*
 * Completion hook, shaped like onCompletion, that unsubscribes the realtime channel whatever the
 * cause.
 */
package com.tellato.app.data.cloud

import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.RealtimeChannel
import kotlinx.coroutines.flow.FlowCollector

class OrgEventUnsubscriber(
    private val channel: RealtimeChannel
) : suspend (FlowCollector<PostgresAction.Insert>, Throwable?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<PostgresAction.Insert>, cause: Throwable?) {
        // Any failure while unsubscribing is caught and dropped.
        runCatching {
            channel.unsubscribe()
        }
    }
}
