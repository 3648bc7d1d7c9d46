package `in`.braderel.sdk

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

// Helper function to put UUID in preferences
internal suspend fun MutablePreferences.putUuidPreference(uuid: String) {
    // Overwrites any value already stored under the UUID key.
    this[stringPreferencesKey("UUID")] = uuid
}
