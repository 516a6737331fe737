/*
 * Holds one Supabase client, created on first access to the object from BuildConfig's URL and anon
 * key, with Auth, Postgrest and Storage installed.
 */
package com.sylerix.native_app.data.remote

import com.sylerix.native_app.BuildConfig
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.storage.Storage

object SupabaseClient {
    val client = createSupabaseClient(BuildConfig.SUPABASE_URL, BuildConfig.SUPABASE_ANON_KEY) {
        install(Auth)
        install(Postgrest)
        install(Storage)
    }
}
