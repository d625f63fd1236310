/*
 * Shows a loading layout, applies Firebase Remote Config fetch settings and local zoom defaults,
 * then fetches and activates remote values before moving on to WelcomeActivity. Settings and
 * defaults are each submitted as tasks whose results are not awaited, and only after both are
 * submitted is the fetch chain started. One ConfigCallback is handed to both the success and the
 * failure listener, so either outcome ends in openWelcomeAndFinish. The failure message is not
 * used.
 */
package meteor.test.and.grade.internet.connection.speed.feature.config.ui

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.tasks.TaskExecutors
import com.google.android.gms.tasks.Tasks
import com.google.firebase.remoteconfig.ActivateContinuation
import com.google.firebase.remoteconfig.DiscardResultContinuation
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.StoreConfigSettings
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler

import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity
import meteor.test.and.grade.internet.connection.speed.feature.config.ConfigCallback
import meteor.test.and.grade.internet.connection.speed.feature.config.ConfigFailureListener
import meteor.test.and.grade.internet.connection.speed.feature.config.ConfigManager
import meteor.test.and.grade.internet.connection.speed.feature.config.ConfigSuccessListener
import meteor.test.and.grade.internet.connection.speed.feature.config.model.CoverageZoomConfig

import org.json.JSONException
import org.json.JSONObject

import org.koin.android.ext.android.inject

class LoadConfigActivity : AppCompatActivity() {

    /**
     * Koin resolves the ConfigManager lazily, on the first read of .value in onCreate.
     */
    private val configLazy: Lazy<ConfigManager> = inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading_config)
        // Both branches do the same thing, so a failed fetch or activation never keeps the user on
        // this screen.
        val callback = object : ConfigCallback {
            override fun onFailure(message: String) {
                openWelcomeAndFinish()
            }

            override fun onSuccess() {
                openWelcomeAndFinish()
            }
        }
        val configManager = configLazy.value
        val remoteConfig = configManager.remoteConfig

        val settingsBuilder = FirebaseRemoteConfigSettings.Builder()
        // A fetched config younger than 3600 s counts as fresh, so no network fetch is made within
        // an hour; each fetch attempt is capped at 10 s.
        settingsBuilder.minimumFetchIntervalInSeconds = 3600L
        settingsBuilder.fetchTimeoutInSeconds = 10L
        // Runs the settings store on the remote config executor; the returned task is not awaited.
        Tasks.call(remoteConfig.executor, StoreConfigSettings(remoteConfig, FirebaseRemoteConfigSettings(settingsBuilder)))

        // These values act as the defaults until fetched values are activated.
        val zoomConfig = CoverageZoomConfig(12, 4, 15, 11, 13)
        val defaults = LinkedHashMap<String, Any>()
        defaults["coverage_tab_coverage_default_zoom"] = zoomConfig.defaultZoom
        defaults["coverage_tab_coverage_min_zoom"] = zoomConfig.minZoom
        defaults["coverage_tab_coverage_max_zoom"] = zoomConfig.maxZoom
        defaults["coverage_tab_network_rank_min_zoom"] = zoomConfig.networkRankMinZoom
        defaults["coverage_tab_network_rank_max_zoom"] = zoomConfig.networkRankMaxZoom

        // Default values are stored as strings
        val stringDefaults = HashMap<String, String>()
        // Byte arrays are decoded with String(bytes), which uses the platform default charset. Any
        // other value goes through toString, so the Int 12 becomes "12".
        for ((key, entryValue) in defaults) {
            if (entryValue is ByteArray) {
                stringDefaults[key] = String(entryValue)
                continue
            }
            stringDefaults[key] = entryValue.toString()
        }
        // If building the container throws JSONException, the result is null and no defaults are
        // written, but the fetch below still runs.
        val defaultsContainer = try {
            val containerBuilder = ConfigContainer.Builder()
            containerBuilder.configs = JSONObject(stringDefaults)
            ConfigContainer(containerBuilder.configs, containerBuilder.fetchTime, containerBuilder.extraList, containerBuilder.extraValues)
        } catch (exception: JSONException) {
            null
        }
        // The put runs only for a non-null container; its result is discarded and not awaited.
        defaultsContainer?.let { remoteConfig.defaultConfigs.put(it).onSuccessTask(DiscardResultContinuation) }

        // Fetch and activate the remote config, then leave this screen either way
        val fetchHandler = remoteConfig.fetchHandler
        // Falls back to the handler's default when the stored settings hold no interval.
        val minimumFetchInterval = fetchHandler.metadataClient.preferences.getLong("minimum_fetch_interval_in_seconds", ConfigFetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS)
        // The chain first waits for the cached fetched configs, then fetches only if the cache is
        // older than minimumFetchInterval, drops that result and activates. A failure at any stage
        // skips the later onSuccessTask steps and reaches the failure listener.
        val task = fetchHandler.fetchedConfigs.get()
            .continueWithTask(fetchHandler.executor) { fetchTask -> ConfigFetchHandler.fetchIfCacheExpired(fetchHandler, minimumFetchInterval, fetchTask) }
            .onSuccessTask(DiscardResultContinuation)
            .onSuccessTask(remoteConfig.executor, ActivateContinuation(remoteConfig))
        task.addOnSuccessListener(ConfigSuccessListener(callback))
        val failureListener = ConfigFailureListener(callback)
        // The failure listener is bound explicitly to the main thread, so the activity start in
        // openWelcomeAndFinish happens there.
        task.addOnFailureListener(TaskExecutors.MAIN_THREAD, failureListener)
    }

    private fun openWelcomeAndFinish() {
        startActivity(Intent(this, WelcomeActivity::class.java))
        // finishAffinity closes this activity and those below it with the same affinity, so Back
        // does not return to the loading screen.
        finishAffinity()
    }
}
