/*
 * Packs a receiver registration into a Runnable, so it can be handed to a handler or executor and
 * run later. Each run registers the same receiver on the context again.
 */
package meteor.test.and.grade.internet.connection.speed.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

/**
 * Registers the receiver for the filter on the context.
 */
class RegisterReceiverTask(
    private val context: Context,
    private val receiver: BroadcastReceiver,
    private val filter: IntentFilter
) : Runnable {

    override fun run() {
        context.registerReceiver(receiver, filter)
    }
}
