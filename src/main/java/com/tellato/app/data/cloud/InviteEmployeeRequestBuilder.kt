/*
 * Builds an HTTP POST request for the employee-invite function call, as a lambda applied to a Ktor
 * request builder. It copies the given headers, adds region headers and encodes the invite payload
 * as the body.
 */
package com.tellato.app.data.cloud

import io.github.jan.supabase.functions.FunctionRegion
import io.github.jan.supabase.functions.Functions
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.http.Headers
import io.ktor.http.HttpMethod
import kotlin.reflect.typeOf

class InviteEmployeeRequestBuilder(
    private val region: FunctionRegion,
    private val headers: Headers,
    private val startRegion: FunctionRegion,
    private val functions: Functions,
    private val body: HFCloudSyncService.InviteEmployeeRequest
) : (HttpRequestBuilder) -> Unit {
    override fun invoke(request: HttpRequestBuilder) {
        request.method = HttpMethod.Post
        request.headers.appendAll(headers)
        request.header("x-region", startRegion.value)
        // The payload is encoded with the Functions plugin's own serializer, which is given the
        // exact type through typeOf.
        request.setBody(functions.serializer.encode(typeOf<HFCloudSyncService.InviteEmployeeRequest>(), body))
        request.header("x-region", region.value)
    }
}
