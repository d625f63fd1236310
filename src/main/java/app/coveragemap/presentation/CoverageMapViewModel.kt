/*
 * Turns each user action, and each asynchronous result, into one CoverageMapViewState posted
 * through updateState for the screen. A location grant starts the LocationUpdates it holds. A
 * search goes to the Geocoder's listener, and the answer comes back through the main-thread
 * Handler. Operators are read from SubscriptionManager each time the filters open. The filter
 * settings object passes through the states as the same instance, so the dialog's listeners and
 * the posted states share it.
 */
package app.coveragemap.presentation

import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.os.Handler
import android.os.Looper
import android.telephony.SubscriptionManager

import app.coveragemap.data.LocationUpdates
import app.coveragemap.data.PermissionChecker
import app.coveragemap.model.NetworkFilterSettings
import app.coveragemap.model.OperatorNetwork
import app.coveragemap.model.SearchResult
import app.mvi.base.BaseViewModel

/**
 * Posts the coverage map's states, one method per user action or result. It is also the
 * listener of the location updates and keeps the latest location.
 */
class CoverageMapViewModel(
    val locationUpdates: LocationUpdates,
    val permissionState: PermissionChecker,
    private val geocoder: Geocoder,
    private val subscriptionManager: SubscriptionManager
) : BaseViewModel<CoverageMapViewState>(), LocationListener {

    /**
     * Bound to the main looper, so geocoder callbacks post their states on the main thread.
     */
    private val mainThread = Handler(Looper.getMainLooper())

    /**
     * The latest fix from onLocationChanged. It is null until the first fix arrives, and only this
     * class can set it.
     */
    var location: Location? = null
        private set

    override fun onLocationChanged(location: Location) {
        this.location = location
    }

    fun onAllowClicked() = updateState(CoverageMapViewState.RequestLocationPermission)

    fun onPermissionPromptClosed() = updateState(CoverageMapViewState.Close)

    /**
     * An empty result array counts as granted.
     */
    fun onPermissionsResult(grantResults: IntArray) {
        // Updates start only if every result is granted. HideMapUi is always posted before any
        // background request, so that request comes second.
        if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            locationUpdates.start()
            updateState(CoverageMapViewState.HideMapUi)
            // Background location is asked for separately, and only when the checker reports it
            // missing at this moment.
            if (!permissionState.hasBackgroundLocationPermission()) {
                updateState(CoverageMapViewState.BackgroundPermissionRequest)
            }
        } else {
            // One denial is enough: results (0, -1) post ShiftMapUi and start no updates.
            updateState(CoverageMapViewState.ShiftMapUi)
        }
    }

    fun onOpenAppSettingsClicked() = updateState(CoverageMapViewState.OpenAppSettings)

    fun onSearchClicked() = updateState(CoverageMapViewState.ShowLocationSearch)

    /**
     * The geocoder answers on a thread of its own; its answer is posted on the main thread.
     */
    fun onSearchSubmitted(query: String) {
        // Asks for at most 5 matches.
        geocoder.getFromLocationName(query, 5, object : Geocoder.GeocodeListener {
            override fun onGeocode(addresses: MutableList<Address>) {
                // Each match becomes a result named by its first address line.
                val results = addresses.map { SearchResult(it.getAddressLine(0)) }
                mainThread.post { updateState(CoverageMapViewState.SearchResults(results)) }
            }

            override fun onError(errorMessage: String?) {
                // The message the geocoder gives can be null, and ShowError carries it as it is.
                mainThread.post { updateState(CoverageMapViewState.ShowError(errorMessage)) }
            }
        })
    }

    fun onSearchResultClicked(result: SearchResult) = updateState(CoverageMapViewState.LocationSelected(result))

    fun onSearchClosed() = updateState(CoverageMapViewState.HideLocationSearch)

    /**
     * Offers the operators of the device's active subscriptions.
     */
    fun onOperatorClicked(settings: NetworkFilterSettings) {
        // A null subscription list counts as empty, so the dialog then gets no operators.
        val operators = subscriptionManager.activeSubscriptionInfoList.orEmpty()
            .map { OperatorNetwork("${it.mcc}${it.mnc}", it.carrierName.toString()) }
        updateState(CoverageMapViewState.ShowNetworkFilters(settings, operators))
    }

    /**
     * The checkbox and radio listeners call this after they change the shared settings in place.
     */
    fun onNetworkFilterChanged(settings: NetworkFilterSettings) = updateState(CoverageMapViewState.NetworkFilterChanged(settings))

    /**
     * Posted when unchecking a box would leave no network type checked.
     */
    fun onUnselectedNetwork() = updateState(CoverageMapViewState.UnselectedNetworkError)

    fun onFiltersClosed() = updateState(CoverageMapViewState.Dismiss)
}
