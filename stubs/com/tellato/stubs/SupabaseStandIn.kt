// Stand-in for the Supabase server, which can't be had here: a small in-memory server that answers
// what supabase-kt sends for the app (auth, REST over the tables, storage, functions, realtime).
// Rows live in memory, seeded from stubs/seed.json. Start it with main(port) or start() in tests.
package com.tellato.stubs

import io.ktor.http.*
import io.ktor.server.application.*
import io.ktor.server.cio.CIO
import io.ktor.server.engine.*
import io.ktor.server.request.*
import io.ktor.server.response.*
import io.ktor.server.routing.*
import io.ktor.server.websocket.*
import io.ktor.websocket.*
import java.io.File
import java.time.Instant
import java.util.*
import java.util.concurrent.*
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.*
import kotlinx.serialization.json.*

class SupabaseStandIn(private val requestedPort: Int = 0, seed: File = File("stubs/seed.json")) {
    private class User(val id: String, var email: String, var password: String, val orgId: String, var newEmail: String? = null)
    private class Joined(val socket: DefaultWebSocketSession, val topic: String, val changes: List<Pair<Int, JsonObject>>)

    private val users = CopyOnWriteArrayList<User>()
    private val sessions = ConcurrentHashMap<String, User>()
    private val joined = CopyOnWriteArrayList<Joined>()
    private var nextChangeId = 1
    private val lock = Mutex()
    private val tables = ConcurrentHashMap<String, MutableList<JsonObject>>()
    val files = ConcurrentHashMap<String, ByteArray>()
    private lateinit var server: EmbeddedServer<*, *>

    init {
        val data = Json.parseToJsonElement(seed.readText()).jsonObject
        data["users"]!!.jsonArray.map { it.jsonObject }.forEach {
            users += User(it.text("id")!!, it.text("email")!!, it.text("password")!!, it.text("org_id")!!)
        }
        data["tables"]!!.jsonObject.forEach { (name, rows) -> tables[name] = rows.jsonArray.map { it.jsonObject }.toMutableList() }
    }

    /** Starts on a loopback port (a free one when none was asked for) and returns the server's URL. */
    fun start(wait: Boolean = false): String {
        server = embeddedServer(CIO, port = requestedPort, host = "127.0.0.1") { install(WebSockets); routing { routes() } }
        server.start(wait)
        val port = runBlocking { server.engine.resolvedConnectors().first().port }
        return "http://127.0.0.1:$port"
    }

    fun rows(table: String): List<JsonObject> = runBlocking { lock.withLock { tables[table].orEmpty().toList() } }

    private fun io.ktor.server.routing.Route.routes() {
        // Only the password grant works here. A refresh request carries no email and gets the
        // invalid-credentials error, unlike Supabase Auth, which issues a new session for a valid
        // refresh token.
        post("/auth/v1/token") {
            val body = Json.parseToJsonElement(call.receiveText()).jsonObject
            val user = users.firstOrNull { it.email.equals(body.text("email"), true) && it.password == body.text("password") }
                ?: return@post call.json(HttpStatusCode.BadRequest, authError("invalid_credentials", "Invalid login credentials"))
            // Unlike Supabase Auth, the token's last part is not a signature over the others, and
            // a session stays valid until logout whatever exp says.
            val claims = """{"sub":"${user.id}","role":"authenticated","exp":${Instant.now().epochSecond + 86_400},"jti":"${UUID.randomUUID()}"}"""
            val token = listOf("""{"alg":"HS256","typ":"JWT"}""", claims, "stand-in")
                .joinToString(".") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) }
            sessions[token] = user
            call.json(HttpStatusCode.OK, buildJsonObject {
                put("access_token", token); put("refresh_token", UUID.randomUUID().toString())
                put("expires_in", 86_400); put("token_type", "bearer"); put("user", userJson(user))
            })
        }
        put("/auth/v1/user") {
            val user = call.user() ?: return@put call.json(HttpStatusCode.Unauthorized, authError("bad_jwt", "invalid JWT"))
            val body = Json.parseToJsonElement(call.receiveText()).jsonObject
            body.text("password")?.let { user.password = it }
            body.text("email")?.let { user.newEmail = it }
            call.json(HttpStatusCode.OK, userJson(user))
        }
        post("/auth/v1/logout") {
            call.request.header("Authorization")?.removePrefix("Bearer ")?.let { sessions.remove(it) }
            call.respond(HttpStatusCode.NoContent)
        }
        get("/rest/v1/{table}") { rest { _, table, filters -> table.filter(filters) } }
        post("/rest/v1/{table}") { rest { name, _, _ -> insert(name, call.receiveText()) } }
        patch("/rest/v1/{table}") {
            rest { _, table, filters ->
                val changes = Json.parseToJsonElement(call.receiveText()).jsonObject
                table.filter(filters).map { old -> stamp(JsonObject(old + changes)).also { table[table.indexOf(old)] = it } }
            }
        }
        delete("/rest/v1/{table}") { rest { _, table, filters -> table.filter(filters).also { table.removeAll(it) } } }
        post("/storage/v1/object/{path...}") {
            val key = call.parameters.getAll("path")!!.joinToString("/")
            // An existing key is overwritten silently, whereas Supabase Storage refuses a
            // duplicate upload unless upsert is requested.
            files[key] = call.receive<ByteArray>()
            call.json(HttpStatusCode.OK, buildJsonObject { put("Key", key); put("Id", UUID.randomUUID().toString()) })
        }
        post("/functions/v1/invite-employee") {
            val body = Json.parseToJsonElement(call.receiveText()).jsonObject
            val invited = User(UUID.randomUUID().toString(), body.text("email")!!, UUID.randomUUID().toString(), body.text("org_id")!!)
            users += invited
            lock.withLock { insert("profiles", buildJsonObject {
                put("id", invited.id); put("org_id", invited.orgId)
                put("display_name", body.text("display_name")); put("role", body.text("role"))
            }.toString()) }
            call.json(HttpStatusCode.OK, buildJsonObject { put("user_id", invited.id) })
        }
        webSocket("/realtime/v1/websocket") {
            try {
                for (frame in incoming) {
                    val message = Json.parseToJsonElement((frame as? Frame.Text ?: continue).readText()).jsonArray
                    val (joinRef, ref, topic, event) = message.take(4).map { (it as? JsonPrimitive)?.contentOrNull }
                    val reply = when (event) {
                        "phx_join" -> {
                            val changes = message[4].jsonObject["config"]!!.jsonObject["postgres_changes"]!!.jsonArray
                                .map { synchronized(joined) { nextChangeId++ } to it.jsonObject }
                            joined += Joined(this, topic!!, changes)
                            buildJsonObject {
                                put("postgres_changes", JsonArray(changes.map { (id, c) -> JsonObject(c + ("id" to JsonPrimitive(id))) }))
                            }
                        }
                        "phx_leave" -> JsonObject(emptyMap()).also { joined.removeIf { it.socket == this && it.topic == topic } }
                        "heartbeat" -> JsonObject(emptyMap())
                        else -> null
                    } ?: continue
                    send(Frame.Text(buildJsonArray {
                        add(JsonPrimitive(joinRef)); add(JsonPrimitive(ref)); add(JsonPrimitive(topic)); add(JsonPrimitive("phx_reply"))
                        add(buildJsonObject { put("status", "ok"); put("response", reply) })
                    }.toString()))
                }
            } finally {
                joined.removeIf { it.socket == this }
            }
        }
    }

    /** Runs a REST request on its table; a request without a signed-in user's token is refused. */
    private suspend fun io.ktor.server.routing.RoutingContext.rest(
        action: suspend (String, MutableList<JsonObject>, List<Pair<String, String>>) -> List<JsonObject>,
    ) {
        val name = call.parameters["table"]!!
        if (call.user() == null) {
            return call.json(HttpStatusCode.Unauthorized, buildJsonObject {
                put("code", "42501"); put("message", "permission denied for table $name")
            })
        }
        val filters = call.request.queryParameters.entries()
            .filter { it.key !in setOf("select", "columns", "on_conflict") }
            .flatMap { (key, values) -> values.map { key to it } }
        val result = lock.withLock { action(name, table(name), filters) }
        // Every method answers 200 with the affected rows. PostgREST answers an insert with 201
        // and sends no body for Prefer return=minimal.
        call.json(HttpStatusCode.OK, JsonArray(result))
    }

    private fun table(name: String) = tables.getOrPut(name) { mutableListOf() }

    /** Inserts a row or rows, as an upsert on id when a row with that id is there; new rows go to realtime. */
    private suspend fun insert(name: String, body: String): List<JsonObject> {
        val table = table(name)
        val parsed = Json.parseToJsonElement(body)
        val rows = (parsed as? JsonArray ?: JsonArray(listOf(parsed))).map { it.jsonObject }
        return rows.map { row ->
            val old = table.firstOrNull { it.text("id") != null && it.text("id") == row.text("id") }
            val saved = stamp(JsonObject((old ?: emptyMap()) + row))
            // A POST always merges into a row with the same id, without the Prefer resolution
            // header PostgREST needs for that. Only brand-new rows are broadcast: updates, patches
            // and deletes send no realtime change, unlike Supabase Realtime.
            if (old != null) table[table.indexOf(old)] = saved else table += saved.also { broadcast(name, it) }
            saved
        }
    }

    /** Gives a row the defaults and the trigger a database would: an id, created_at, and a new updated_at. */
    private fun stamp(row: JsonObject): JsonObject {
        val now = Instant.now().toString()
        return JsonObject(row + mapOf(
            "id" to (row["id"]?.takeIf { it != JsonNull } ?: JsonPrimitive(UUID.randomUUID().toString())),
            "created_at" to (row["created_at"]?.takeIf { it != JsonNull } ?: JsonPrimitive(now)),
            "updated_at" to JsonPrimitive(now),
        ))
    }

    private suspend fun broadcast(tableName: String, row: JsonObject) {
        for (channel in joined) for ((id, change) in channel.changes) {
            val filter = change.text("filter")?.split("=", limit = 2)?.let { listOf(it[0] to it[1]) }.orEmpty()
            if (change.text("table") != tableName || change.text("event") !in setOf("INSERT", "*") || !row.matches(filter)) continue
            val payload = buildJsonObject {
                put("ids", JsonArray(listOf(JsonPrimitive(id))))
                putJsonObject("data") {
                    put("type", "INSERT"); put("schema", "public"); put("table", tableName)
                    put("commit_timestamp", Instant.now().toString()); put("columns", JsonArray(emptyList())); put("record", row)
                }
            }
            runCatching {
                channel.socket.send(Frame.Text(JsonArray(listOf(JsonNull, JsonNull, JsonPrimitive(channel.topic), JsonPrimitive("postgres_changes"), payload)).toString()))
            }
        }
    }

    private fun List<JsonObject>.filter(filters: List<Pair<String, String>>) = filter { it.matches(filters) }

    /** The PostgREST filters that the app sends: eq, lt and ilike; a quoted value loses its quotes. */
    private fun JsonObject.matches(filters: List<Pair<String, String>>): Boolean = filters.all { (column, expression) ->
        val op = expression.substringBefore(".")
        val value = expression.substringAfter(".").removeSurrounding("\"").replace("\\\"", "\"").replace("\\\\", "\\")
        val actual = text(column)
        // lt compares as text, so "10" counts as less than "9", while PostgREST compares by column
        // type. ilike treats _ literally instead of as Postgres's single-character wildcard.
        when (op) {
            "eq" -> actual == value
            "lt" -> actual != null && actual < value
            "ilike" -> actual != null && Regex(value.split('%', '*').joinToString(".*") { Regex.escape(it) }, RegexOption.IGNORE_CASE).matches(actual)
            else -> false
        }
    }

    private fun ApplicationCall.user(): User? = request.header("Authorization")?.removePrefix("Bearer ")?.let { sessions[it] }

    private fun userJson(user: User) = buildJsonObject {
        put("id", user.id); put("aud", "authenticated"); put("role", "authenticated"); put("email", user.email)
        put("new_email", user.newEmail)
        putJsonObject("app_metadata") { put("org_id", user.orgId) }
        putJsonObject("user_metadata") {}
    }

    private fun authError(code: String, message: String) = buildJsonObject { put("error_code", code); put("msg", message) }

    private suspend fun ApplicationCall.json(status: HttpStatusCode, body: JsonElement) =
        respondText(body.toString(), ContentType.Application.Json, status)
}

private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

fun main(args: Array<String>) {
    SupabaseStandIn(args.firstOrNull()?.toInt() ?: 54321).start(wait = true)
}
