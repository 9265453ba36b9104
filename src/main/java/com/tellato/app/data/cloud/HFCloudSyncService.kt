/*
 * Holds the one Supabase client, built lazily from two settings, and the service that every read
 * and write of the org's rows passes through. Edits go through update, which patches one row by id
 * with a JSON object. New rows go through insert, which adds a row and reads it back so callers
 * can take the id the database made. Some writes also insert an org event, which other devices
 * hear through orgEventFlow. Reads either select all of one org's rows from a table or search the
 * manual index.
 */
package com.tellato.app.data.cloud

import com.tellato.app.data.model.HFTask
import io.github.jan.supabase.*
import io.github.jan.supabase.auth.*
import io.github.jan.supabase.functions.*
import io.github.jan.supabase.postgrest.*
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.realtime.*
import io.github.jan.supabase.storage.*
import io.ktor.http.*
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlinx.coroutines.flow.*
import kotlinx.serialization.*
import kotlinx.serialization.json.*

/** The settings SUPABASE_URL and SUPABASE_KEY, from a system property or else the environment. */
private fun setting(name: String): String =
    System.getProperty(name) ?: System.getenv(name) ?: error("$name is not set")

/** The app's one Supabase client: the session it signs in with is the one every call uses. */
val supabase: SupabaseClient by lazy {
    createSupabaseClient(setting("SUPABASE_URL"), setting("SUPABASE_KEY")) {
        // The session is held only in memory, so it does not outlive the process.
        install(Auth) { sessionManager = MemorySessionManager() }
        install(Postgrest)
        install(Realtime)
        install(Storage)
        install(Functions)
    }
}

/** The app's door to Supabase: every read and write of the org's rows goes through here. */
class HFCloudSyncService(val client: SupabaseClient = supabase) {

    /**
     * eventType and sourceDevice match the event_type and source_device columns that emitOrgEvent
     * writes.
     */
    data class OrgEvent(val eventType: String, val sourceDevice: String?)

    /**
     * The JSON body for the invite-employee function; the SerialName keys give the snake_case
     * field names it is sent with.
     */
    @Serializable
    data class InviteEmployeeRequest(
        val email: String,
        @SerialName("display_name") val displayName: String,
        val role: String,
        @SerialName("org_id") val orgId: String,
    )

    /**
     * One row of manual_index as searchManual decodes it.
     */
    @Serializable
    data class ManualSearchHit(
        val id: String,
        @SerialName("plane_tail_number") val planeTailNumber: String,
        @SerialName("part_number") val partNumber: String,
        val description: String,
    )

    /**
     * Null when no one is signed in.
     */
    fun currentUserId(): String? = client.auth.currentUserOrNull()?.id

    /**
     * Inline and reified so the row type is known at the call site for decoding. No limit or order
     * is set here, only the org filter.
     */
    suspend inline fun <reified T : Any> fetchOrgRows(table: String, orgId: String): List<T> =
        client.from(table).select { filter { eq("org_id", orgId) } }.decodeList<T>()

    suspend fun updateWorkLogStatus(id: String, status: String) = update("work_logs", id) { put("status", status) }

    /**
     * The id and the name go in the same update, so both change together.
     */
    suspend fun updateWorkLogAssignee(id: String, userId: String, userName: String) =
        update("work_logs", id) { put("assigned_user_id", userId); put("assigned_user_name", userName) }

    suspend fun updateTaskStatus(id: String, status: String) = update("tasks", id) { put("status", status) }

    suspend fun updateSquawkStatus(id: String, status: String) = update("squawks", id) { put("status", status) }

    suspend fun updatePartRequestStatus(id: String, status: String) = update("part_requests", id) { put("status", status) }

    suspend fun upsertTask(task: HFTask) {
        // Upsert writes the row whether or not one with this id exists, so a task with an id made
        // on the device can be saved the same way the first time and later.
        client.from("tasks").upsert(task)
    }

    suspend fun deletePartLocation(id: String) {
        client.from("part_locations").delete { filter { eq("id", id) } }
    }

    /** Stores a JPEG under the org and squawk; returns its path in the bucket. */
    suspend fun uploadSquawkPhoto(data: ByteArray, orgId: String, squawkId: String): String =
        client.storage.from("squawk-photos").upload("$orgId/$squawkId/${UUID.randomUUID()}.jpg", data).path

    /** Saves the squawk, tells the org's other devices, and returns the new squawk's id. */
    suspend fun createSquawk(
        orgId: String, planeId: String, tailNumber: String, title: String, squawkNotes: String,
        createdBy: String?, createdByName: String?, photoPaths: List<String>, deviceId: String,
    ): String {
        // The row read back by insert carries the id the database gave it, and that id is what
        // this method returns.
        val id = insert("squawks") {
            put("org_id", orgId); put("plane_id", planeId); put("tail_number", tailNumber)
            put("title", title); put("notes", squawkNotes); put("status", "open")
            put("created_by", createdBy); put("created_by_name", createdByName)
            // photoPaths is written as a JSON array, even when it is empty.
            putJsonArray("photo_paths") { photoPaths.forEach { add(it) } }
        }["id"]!!.jsonPrimitive.content
        // The event is inserted only after the squawk insert returns. If that insert throws, no
        // event is sent.
        emitOrgEvent(orgId, deviceId, "squawk_created")
        return id
    }

    suspend fun createPartRequest(
        orgId: String, workOrderId: String?, planeId: String?, tailNumber: String?,
        workOrderTitle: String, description: String, urgency: String, createdByName: String?,
        quantity: Int = 1, needByDate: String? = null, assignedTechUserId: String? = null,
        manualHitId: String? = null, notes: String? = null,
    ) {
        // status always starts as requested, and each null argument is written as JSON null.
        // Unlike createSquawk, no org event is sent.
        insert("part_requests") {
            put("org_id", orgId); put("work_order_id", workOrderId); put("plane_id", planeId)
            put("tail_number", tailNumber); put("work_order_title", workOrderTitle)
            put("description", description); put("urgency", urgency); put("created_by_name", createdByName)
            put("quantity", quantity); put("need_by_date", needByDate); put("assigned_tech_user_id", assignedTechUserId)
            put("manual_hit_id", manualHitId); put("notes", notes); put("status", "requested")
        }
    }

    suspend fun emitOrgEvent(orgId: String, deviceIdentifier: String, eventType: String) {
        // source_device records which device made the change, so listeners can tell their own
        // events apart.
        insert("org_events") { put("org_id", orgId); put("source_device", deviceIdentifier); put("event_type", eventType) }
    }

    /** Deletes the org's events older than a day. */
    suspend fun deleteOldOrgEvents(orgId: String) {
        // Example: run at noon UTC, the cutoff is noon UTC the day before, written as an ISO-8601
        // string. Rows whose created_at sorts before it are deleted.
        val cutoff = Instant.now().minus(1, ChronoUnit.DAYS).toString()
        client.from("org_events").delete { filter { eq("org_id", orgId); lt("created_at", cutoff) } }
    }

    suspend fun submitIssueReport(subject: String, body: String) {
        // user_id is written as null when no one is signed in.
        insert("issue_reports") { put("subject", subject); put("body", body); put("user_id", currentUserId()) }
    }

    suspend fun searchManual(query: String): List<ManualSearchHit> =
        client.from("manual_index").select { filter { ilike("description", "%$query%") } }.decodeList()

    suspend fun inviteEmployee(request: InviteEmployeeRequest) {
        val region = FunctionRegion.ANY
        val headers = headersOf(HttpHeaders.ContentType, ContentType.Application.Json.toString())
        val builder = InviteEmployeeRequestBuilder(region, headers, region, client.functions, request)
        // The builder is given the region, the JSON content-type header and the request, and is
        // applied inside the invoke's request block.
        client.functions.invoke("invite-employee", region) { builder(this) }
    }

    /** The org's new org events from other devices, live, for as long as it is collected. */
    fun orgEventFlow(orgId: String, deviceId: String): Flow<OrgEvent> {
        // The channel name includes the org id, so each org gets its own channel.
        val channel = client.realtime.channel("org-events-$orgId")
        // Only inserts into public.org_events for this org are listened for; updates and deletes
        // are not.
        val inserts = channel.postgresChangeFlow<PostgresAction.Insert>("public") {
            table = "org_events"
            filter("org_id", FilterOperator.EQ, orgId)
        }.onStart(OrgEventSubscriber(channel)).onCompletion(OrgEventUnsubscriber(channel))
        return OwnDeviceFilterFlow(OrgEventMappingFlow(inserts), deviceId)
    }

    private suspend fun update(table: String, id: String, body: JsonObjectBuilder.() -> Unit) {
        // Matches on id alone, not org. If no row has the id, nothing changes.
        client.from(table).update(buildJsonObject(body)) { filter { eq("id", id) } }
    }

    internal suspend fun insert(table: String, row: JsonObjectBuilder.() -> Unit): JsonObject =
        client.from(table).insert(buildJsonObject(row)) { select() }.decodeSingle()
}
