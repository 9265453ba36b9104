package com.tellato.app.data.cloud

import io.github.jan.supabase.functions.FunctionRegion
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import kotlin.reflect.typeOf

class InviteEmployeeRequestBuilder(
    private val region: FunctionRegion,
    private val headers: io.ktor.http.Headers,
    private val startRegion: FunctionRegion,
    private val functions: io.github.jan.supabase.functions.Functions,
    private val body: com.tellato.app.data.cloud.HFCloudSyncService.InviteEmployeeRequest
) : kotlin.jvm.functions.Function1<io.ktor.client.request.HttpRequestBuilder, kotlin.Unit> {
    override fun invoke(request: HttpRequestBuilder) {
        request.method = io.ktor.http.HttpMethod.Post
        request.headers.appendAll(headers)
        request.header("x-region", startRegion.value)
        val body = functions.serializer.encode(typeOf<HFCloudSyncService.InviteEmployeeRequest>(), body)
        request.setBody(body)
        request.header("x-region", region.value)
    }
}
