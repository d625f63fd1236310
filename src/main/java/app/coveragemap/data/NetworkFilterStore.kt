/*
 * Persists the coverage map's filter choice. Each read of filterSettings builds a fresh
 * NetworkFilterSettings from four preference keys, and each assignment writes all four keys back
 * together.
 */
package app.coveragemap.data

import android.content.Context

import app.coveragemap.model.NetworkFilterSettings

/**
 * Keeps the map's network filters in SharedPreferences. With nothing stored, no operator is
 * chosen and both network types are shown.
 */
class NetworkFilterStore(context: Context) {

    private val preferences = context.getSharedPreferences("network_filters", Context.MODE_PRIVATE)

    /**
     * Every read returns a new object, so changing its fields does not save anything; assign the
     * changed object back to store it.
     */
    var filterSettings: NetworkFilterSettings
        get() = NetworkFilterSettings(
            preferences.getString("operator_id", null),
            preferences.getString("operator_name", null),
            preferences.getBoolean("2g_enabled", true),
            preferences.getBoolean("4g_enabled", true)
        )
        set(settings) {
            // apply() updates the in-memory values at once and writes to disk later, so the next
            // read already sees the new settings.
            preferences.edit()
                .putString("operator_id", settings.operatorId)
                .putString("operator_name", settings.operatorName)
                .putBoolean("2g_enabled", settings.is2gEnabled)
                .putBoolean("4g_enabled", settings.is4gEnabled)
                .apply()
        }
}
