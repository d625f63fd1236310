// Stand-in for the remote-config client, which no registry serves: the remote config object,
// its settings, the callable that stores them and the continuation that activates a fetch.
// It runs its work on TaskExecutors.MAIN_THREAD.
package com.google.firebase.remoteconfig

import android.content.Context

import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.gms.tasks.Tasks
import com.google.firebase.remoteconfig.internal.ConfigCacheClient
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.internal.ConfigMetadataClient

import java.util.concurrent.Callable
import java.util.concurrent.Executor

class FirebaseRemoteConfig(context: Context) {
    val executor: Executor = TaskExecutors.MAIN_THREAD
    val activatedConfigs = ConfigCacheClient()
    val defaultConfigs = ConfigCacheClient()
    val fetchHandler = ConfigFetchHandler(
        ConfigMetadataClient(context.getSharedPreferences("remote_config_metadata", Context.MODE_PRIVATE)),
        ConfigCacheClient(),
        executor
    )

    /** The fetched values become the active ones. */
    fun activate(): Task<Boolean> {
        // The library returns false when the fetched values are not newer than the active ones,
        // and clears them after activating; this stub activates any fetched container and keeps
        // it.
        val fetched = fetchHandler.fetchedConfigs.container ?: return Tasks.forResult(false)
        activatedConfigs.put(fetched)
        return Tasks.forResult(true)
    }
}

/** Settings, in seconds. */
class FirebaseRemoteConfigSettings(builder: Builder) {
    val fetchTimeoutInSeconds = builder.fetchTimeoutInSeconds
    val minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds

    class Builder {
        var fetchTimeoutInSeconds = 60L
        var minimumFetchIntervalInSeconds = ConfigFetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS
    }
}

/** Stores the settings in the fetch handler's metadata. */
class StoreConfigSettings(
    private val remoteConfig: FirebaseRemoteConfig,
    private val settings: FirebaseRemoteConfigSettings
) : Callable<Void?> {
    override fun call(): Void? {
        remoteConfig.fetchHandler.metadataClient.preferences.edit()
            .putLong("fetch_timeout_in_seconds", settings.fetchTimeoutInSeconds)
            .putLong("minimum_fetch_interval_in_seconds", settings.minimumFetchIntervalInSeconds)
            .commit()
        return null
    }
}

/** Activates the fetched values. */
class ActivateContinuation(private val remoteConfig: FirebaseRemoteConfig) : SuccessContinuation<Void?, Boolean> {
    override fun then(result: Void?): Task<Boolean> = remoteConfig.activate()
}
