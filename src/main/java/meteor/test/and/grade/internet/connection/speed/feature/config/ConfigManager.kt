package meteor.test.and.grade.internet.connection.speed.feature.config

import android.content.Context

import n.b.b.t.g

/**
 * Holds the app's remote config.
 */
class ConfigManager(context: Context) {
    val remoteConfig = g(context)
}
