/*
 * Tracks sign-in and account changes against Supabase auth. The client's session status is mapped
 * to an AuthState and held in a StateFlow that starts collecting at once, so screens read loading,
 * signed-in and org id without suspending. signIn, updateEmail and updatePassword run through
 * attempt, which turns any thrown error into an UpdateResult. signOut discards its error instead.
 */
package com.tellato.app.auth

import com.tellato.app.data.cloud.supabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.exception.AuthRestException
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*
import kotlinx.serialization.json.jsonPrimitive

/** The signed-in session, on Supabase's auth: its session status feeds [state]. */
object AuthManager {
    /**
     * loading defaults to true, so the value before the first session status is the loading state.
     */
    data class AuthState(
        val loading: Boolean = true,
        val isSignedIn: Boolean = false,
        val orgId: String? = null,
    )

    sealed class UpdateResult {
        object Success : UpdateResult()
        data class Error(val message: String) : UpdateResult()
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * orgId comes from the org_id key in the user's app metadata. A signed-in user without that
     * key gets a null orgId, and HomeHub and HubSheetHost then load and show nothing.
     */
    val state: StateFlow<AuthState> = supabase.auth.sessionStatus.map { status ->
        when (status) {
            SessionStatus.Initializing -> AuthState(loading = true)
            is SessionStatus.Authenticated -> AuthState(
                loading = false,
                isSignedIn = true,
                orgId = status.session.user?.appMetadata?.get("org_id")?.jsonPrimitive?.content,
            )
            else -> AuthState(loading = false)
        }
    }.stateIn(scope, SharingStarted.Eagerly, AuthState())

    suspend fun signIn(email: String, password: String): UpdateResult = attempt {
        supabase.auth.signInWith(Email) {
            // The email is trimmed, but the password is sent exactly as typed.
            this.email = email.trim()
            this.password = password
        }
    }

    suspend fun signOut() {
        // Any failure is dropped, so the caller learns nothing; what happens to state is left to
        // the session status.
        runCatching { supabase.auth.signOut() }
    }

    suspend fun updateEmail(email: String): UpdateResult = attempt {
        supabase.auth.updateUser { this.email = email.trim() }
    }

    suspend fun updatePassword(password: String): UpdateResult = attempt {
        supabase.auth.updateUser { this.password = password }
    }

    private suspend fun attempt(block: suspend () -> Unit): UpdateResult = try {
        block()
        UpdateResult.Success
    } catch (t: Throwable) {
        // The message is the auth server's error description if there is one, else the exception
        // message, else a fixed fallback.
        UpdateResult.Error((t as? AuthRestException)?.errorDescription ?: t.message ?: "Request failed.")
    }
}
