package com.sylerix.native_app

import android.content.Context
import com.sylerix.native_app.data.remote.SupabaseClient
import com.sylerix.native_app.data.repository.RoundsRepository
import io.github.jan.supabase.auth.auth
import java.util.UUID
import kotlinx.coroutines.runBlocking

/** Test support: users on the running stand-in (stubs/supabase), made through the app's own repository. */
object TestBackend {
    data class User(val id: String, val email: String, val password: String)

    val repo by lazy { RoundsRepository(SupabaseClient.client) }

    /** Signs up and signs in a fresh user with a profile named [fullName]. */
    fun newUser(fullName: String = "Test User"): User = runBlocking {
        signOut()
        val email = "user-${UUID.randomUUID()}@test.example"
        val password = "password-123"
        repo.signUpWithProfession(email, password, fullName, "Doctor", "REG-1")
        User(repo.currentUserId!!, email, password)
    }

    /** Forgets the signed-in user, also in the saved session storage other runs would load. */
    fun signOut() = runBlocking {
        SupabaseClient.client.auth.awaitInitialization()
        SupabaseClient.client.auth.clearSession()
    }

    fun clearPrefs(context: Context) {
        context.getSharedPreferences("rounds_prefs", Context.MODE_PRIVATE).edit().clear().commit()
    }
}
