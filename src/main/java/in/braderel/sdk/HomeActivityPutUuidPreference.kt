package `in`.braderel.sdk

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferencesKeys

// Helper function to put UUID in preferences
private suspend fun MutablePreferences.putUuidPreference(uuid: String) {
    // Overwrites any value already stored under the UUID key.
    this[PreferencesKeys.stringKey("UUID")] = uuid
}
