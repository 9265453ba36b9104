/*
 * Gives the tests one SupabaseStandIn for the JVM, plus a helper that reads a JSON string field
 * and a polling wait.
 */
package com.tellato.app

import com.tellato.app.auth.AuthManager
import com.tellato.stubs.SupabaseStandIn
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.*
import org.junit.Assert.fail

/** The stand-in server for this test JVM, on a free loopback port, with the app's settings pointed at it. */
object StandIn {
    val server = SupabaseStandIn()

    /**
     * This runs on the first access to StandIn, so the URL and key properties exist only after
     * some test touches the object.
     */
    init {
        System.setProperty("SUPABASE_URL", server.start())
        System.setProperty("SUPABASE_KEY", "test-anon-key")
    }

    fun signIn() = runBlocking { AuthManager.signIn("admin@hangar.test", "hangar123") }

    fun rows(table: String) = server.rows(table)
}

fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.content

fun eventually(check: () -> Boolean) {
    // Polls up to 150 times, 100 ms apart, for about 15 s, then fails the test.
    repeat(150) { if (check()) return; Thread.sleep(100) }
    fail("condition not met in time")
}
