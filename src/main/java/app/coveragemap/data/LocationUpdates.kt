/*
 * Delivers GPS fixes to one LocationListener. setListener must run before start, because start
 * reads the lateinit listener and throws if it was never set.
 */
package app.coveragemap.data

import android.location.LocationListener
import android.location.LocationManager

/**
 * Hands the device's location updates to one listener, once started.
 */
class LocationUpdates(private val locationManager: LocationManager) {

    private lateinit var listener: LocationListener

    fun setListener(listener: LocationListener) {
        this.listener = listener
    }

    fun start() {
        // Asks for fixes at least 10 000 ms and 10 m apart.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10_000L, 10f, listener)
    }
}
