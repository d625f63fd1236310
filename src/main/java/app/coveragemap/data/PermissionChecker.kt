/*
 * Answers permission questions from the app's current grants. It reads them fresh through
 * ContextCompat on every call and caches nothing, so its answers follow grants made at run time.
 */
package app.coveragemap.data

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

/**
 * Checks the permissions that the app holds. The view model uses it as its permission state.
 */
class PermissionChecker(private val context: Context) {

    fun hasPermissions(vararg permissions: String): Boolean {
        // Every listed permission must be granted. With no arguments, all() returns true.
        return permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    fun hasLocationPermission(): Boolean {
        // Coarse and fine location must both be granted; holding only one gives false.
        return hasPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    fun shouldStartUpdates(): Boolean = hasLocationPermission()

    fun hasBackgroundLocationPermission(): Boolean {
        return hasPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }
}
