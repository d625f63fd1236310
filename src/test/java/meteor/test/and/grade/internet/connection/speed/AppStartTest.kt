/*
 * Starts the app under Robolectric and checks what startup leaves behind. One test resolves the
 * launcher activity from the package manager and runs it through its launch lifecycle. It then
 * drains the main looper and reads the config manager out of Koin's global context. From there it
 * checks the stored fetch settings and the zoom defaults, that the welcome screen was started, and
 * that the launcher finished. The other test waits until a receiver for the package-replaced
 * broadcast is registered.
 */
package meteor.test.and.grade.internet.connection.speed

import android.app.Activity
import android.content.Intent
import android.os.Looper

import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity
import meteor.test.and.grade.internet.connection.speed.feature.config.ConfigManager
import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app starts as Android starts it: the Application from the manifest, then its launcher
 * activity, which loads the config and opens the welcome screen.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Stopping Koin after each test leaves an empty global context, so the Application built
        // for the next test can start Koin again.
        stopKoin()
    }

    @Test
    fun launcherLoadsConfigAndOpensWelcomeScreen() {
        // The launcher is taken from the manifest's launch intent rather than named here, so the
        // test follows whatever activity the manifest declares; the !! fails the test if there is
        // none.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() runs create, start, post-create, resume and visible in that order, as the system
        // does on launch.
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // Idling the main looper runs the work the launch posted there, such as task continuations
        // on TaskExecutors.MAIN_THREAD, before the results are read.
        shadowOf(Looper.getMainLooper()).idle()

        val remoteConfig = GlobalContext.get().get<ConfigManager>().remoteConfig
        val metadata = remoteConfig.fetchHandler.metadataClient.preferences
        // The builder defaults are 12 hours and 60 seconds, so reading 3600 and 10 shows the
        // launcher stored its own settings; a missing key would read as 0.
        assertEquals(3600L, metadata.getLong("minimum_fetch_interval_in_seconds", 0))
        assertEquals(10L, metadata.getLong("fetch_timeout_in_seconds", 0))
        // The container is set only once defaults have been stored; JSONObject.getString turns
        // numeric values into strings, so the zooms are compared as text.
        val defaults = remoteConfig.defaultConfigs.container!!.configs
        assertEquals(
            listOf("12", "4", "15", "11", "13"),
            listOf("coverage_tab_coverage_default_zoom", "coverage_tab_coverage_min_zoom", "coverage_tab_coverage_max_zoom",
                "coverage_tab_network_rank_min_zoom", "coverage_tab_network_rank_max_zoom").map { defaults.getString(it) }
        )
        // nextStartedActivity takes the first intent the launcher started, so the welcome screen
        // has to be the first activity it opened.
        assertEquals(WelcomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun startRegistersUpgradeReceiver() {
        val intent = Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName)
        val deadline = System.currentTimeMillis() + 5000
        // Registration is awaited by polling every 10 ms for at most 5 seconds, not by idling the
        // looper; if the deadline passes, the assertion below fails.
        while (shadowOf(app).getReceiversForIntent(intent).isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
        }
        // Any receiver matching the action and package is returned, so any() is what requires one
        // of them to be an AppUpgradedReceiver.
        assertTrue(shadowOf(app).getReceiversForIntent(intent).any { it is AppUpgradedReceiver })
    }
}
