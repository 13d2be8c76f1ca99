/*
 * Keeps theme mode, active workspace id and an optional server base URL in one Preferences
 * DataStore. Each value is exposed as a Flow that emits again when stored preferences change, with
 * a default when its key is absent; suspend setters each write one key.
 */
package com.ixdevan.eaonye.data.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.ixdevan.eaonye.ui.theme.ThemeMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Every AppPreferences instance reads and writes this same named store through the delegate.
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "ixdevan_prefs")

/**
 * Theme and active workspace: "personal_local" (personal), "workspace_default" (managed).
 */
class AppPreferences(private val context: Context) {

    val themeMode: Flow<ThemeMode> = context.dataStore.data.map { prefs ->
        val raw = prefs[KEY_THEME_MODE] ?: ThemeMode.SYSTEM.name
        // A stored name matching no ThemeMode makes valueOf throw, so it falls back to SYSTEM
        // instead of failing the flow.
        runCatching { ThemeMode.valueOf(raw) }.getOrDefault(ThemeMode.SYSTEM)
    }

    val activeWorkspaceId: Flow<String> = context.dataStore.data.map { prefs ->
        prefs[KEY_ACTIVE_WORKSPACE_ID] ?: PERSONAL_WORKSPACE_ID
    }

    /** Optional server base URL; empty when not set. */
    val serverBaseUrl: Flow<String> = context.dataStore.data.map { prefs ->
        prefs[KEY_SERVER_BASE_URL] ?: ""
    }

    suspend fun setThemeMode(mode: ThemeMode) {
        // The enum name is stored, which the themeMode parsing turns back into a value.
        context.dataStore.edit { it[KEY_THEME_MODE] = mode.name }
    }

    suspend fun setActiveWorkspaceId(workspaceId: String) {
        context.dataStore.edit { it[KEY_ACTIVE_WORKSPACE_ID] = workspaceId }
    }

    suspend fun setServerBaseUrl(url: String) {
        // Trimming means a whitespace-only URL is stored as empty, which readers treat like unset.
        context.dataStore.edit { it[KEY_SERVER_BASE_URL] = url.trim() }
    }

    companion object {
        const val PERSONAL_WORKSPACE_ID = "personal_local"
        const val DEFAULT_MANAGED_WORKSPACE_ID = "workspace_default"
        private val KEY_THEME_MODE = stringPreferencesKey("theme_mode")
        private val KEY_ACTIVE_WORKSPACE_ID = stringPreferencesKey("active_workspace_id")
        private val KEY_SERVER_BASE_URL = stringPreferencesKey("server_base_url")
    }
}
