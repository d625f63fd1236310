/*
 * Holds a receiver for the broadcast sent when this app's own package is replaced, and a static
 * register helper that hands the receiver and its filter to a RegisterReceiverTask run on a
 * background thread.
 */
package meteor.test.and.grade.internet.connection.speed.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import meteor.test.and.grade.internet.connection.speed.util.RegisterReceiverTask

import java.util.concurrent.Executors

class AppUpgradedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Only ACTION_MY_PACKAGE_REPLACED has a branch; any other action matches nothing.
        when (intent.action) {
            Intent.ACTION_MY_PACKAGE_REPLACED -> {
            }
        }
    }

    companion object {

        @JvmStatic
        fun register(context: Context) {
            // Each call builds a new thread pool and a new receiver instance; the filter holds the
            // single action ACTION_MY_PACKAGE_REPLACED.
            Executors.newCachedThreadPool().execute(RegisterReceiverTask(context, AppUpgradedReceiver(), IntentFilter().apply {
                addAction(Intent.ACTION_MY_PACKAGE_REPLACED)
            }))
        }
    }
}
