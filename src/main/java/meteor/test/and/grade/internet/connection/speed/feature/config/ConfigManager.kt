/*
 * Wraps a FirebaseRemoteConfig made from the given context. Koin keeps one ConfigManager, so the
 * whole app shares that config.
 */
package meteor.test.and.grade.internet.connection.speed.feature.config

import android.content.Context

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Holds the app's remote config.
 */
class ConfigManager(context: Context) {
    val remoteConfig = FirebaseRemoteConfig(context)
}
