// Stand-in for a data-collection library that can't be had: the shared instance of its periodic
// receiver, keeping the last value it is handed.
package com.opensignal.datacollection.schedules.timebased

class PeriodicReceiver {
    var lastValue: String? = null

    fun e(value: String?) {
        lastValue = value
    }

    companion object {
        private val instance = PeriodicReceiver()

        @JvmStatic
        fun j() = instance
    }
}
