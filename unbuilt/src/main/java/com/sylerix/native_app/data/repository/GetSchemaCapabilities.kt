package com.sylerix.native_app.data.repository

import kotlinx.coroutines.sync.withLock

internal suspend fun RoundsRepository.getSchemaCapabilities(forceRefresh: Boolean = false): RoundsRepository.SchemaCapabilities {
    // Fast path without the lock. With forceRefresh the cache is skipped and the schema is always
    // probed again.
    if (!forceRefresh) cachedSchemaCapabilities?.let { return it }
    return schemaMutex.withLock {
        // Re-checked under the lock in case another caller filled the cache meanwhile
        if (!forceRefresh) cachedSchemaCapabilities?.let { return it }
        val capabilities = probeSchemaCapabilities()
        cachedSchemaCapabilities = capabilities
        capabilities
    }
}
