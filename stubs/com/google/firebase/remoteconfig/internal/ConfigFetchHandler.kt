// Stand-in for the remote-config client's storage and fetch parts, which no registry serves:
// an in-memory cache, the metadata preferences, the config container and the fetch handler.
// Its server is not rebuilt: a fetch yields no remote values.
package com.google.firebase.remoteconfig.internal

import android.content.SharedPreferences

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.util.Date
import java.util.concurrent.Executor

import org.json.JSONArray
import org.json.JSONObject

/** Holds one container. */
class ConfigCacheClient {
    var container: ConfigContainer? = null

    fun put(container: ConfigContainer): Task<ConfigContainer> {
        this.container = container
        return Tasks.forResult(container)
    }

    fun get(): Task<ConfigContainer?> = Tasks.forResult(container)
}

/** Config values and their fetch time; the extra list and values keep what else a server sends. */
class ConfigContainer(val configs: JSONObject, val fetchTime: Date, val extraList: JSONArray, val extraValues: JSONObject) {

    class Builder {
        var configs = JSONObject()
        var fetchTime = Date(0)
        var extraList = JSONArray()
        var extraValues = JSONObject()
    }
}

/** The fetch metadata preferences. */
class ConfigMetadataClient(val preferences: SharedPreferences)

class ConfigFetchHandler(val metadataClient: ConfigMetadataClient, val fetchedConfigs: ConfigCacheClient, val executor: Executor) {

    companion object {
        /** Minimum fetch interval when none is stored: 12 hours. */
        const val DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS = 12 * 60 * 60L

        /** Reuses the cached fetch while it is younger than the interval, else fetches and caches. */
        fun fetchIfCacheExpired(handler: ConfigFetchHandler, minimumFetchIntervalSeconds: Long, cachedTask: Task<ConfigContainer?>): Task<ConfigContainer> {
            val now = Date()
            val cached = cachedTask.result
            // Age is taken from the cached container's fetch time here. The library judges it by
            // the last successful fetch time kept in the metadata preferences, which this stub
            // never writes.
            if (cached != null && now.time - cached.fetchTime.time < minimumFetchIntervalSeconds * 1000) {
                return Tasks.forResult(cached)
            }
            return handler.fetchedConfigs.put(ConfigContainer(JSONObject(), now, JSONArray(), JSONObject()))
        }
    }
}
